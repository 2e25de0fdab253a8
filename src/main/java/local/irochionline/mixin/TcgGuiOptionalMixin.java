/*
 * Replaces the fixed bold English prompt that GuiOptional.render draws with a fixed bold Korean
 * prompt.
 */
package local.irochionline.mixin;

import com.pixelmonmod.tcg.client.gui.abilities.GuiOptional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = GuiOptional.class, remap = false)
public abstract class TcgGuiOptionalMixin {

    /**
     * Matching is on the exact literal, including the §l bold code, and the replacement keeps §l
     * so the prompt stays bold.
     */
    @ModifyConstant(
            method = "render",
            constant = @Constant(stringValue = "§lActivate your attack's optional effect?"),
            remap = false
    )
    private String pixelmonServer$translateQuestion(String original) {
        return "§l추가 효과를 사용하시겠습니까?";
    }
}
