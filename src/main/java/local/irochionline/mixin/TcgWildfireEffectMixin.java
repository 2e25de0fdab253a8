/*
 * Replaces the "Discard Energy" literal in WildfireEffect.getSelectorState with a fixed Korean
 * prompt.
 */
package local.irochionline.mixin;

import com.pixelmonmod.tcg.duel.attack.effects.WildfireEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = WildfireEffect.class, remap = false)
public abstract class TcgWildfireEffectMixin {

    /**
     * Each occurrence of that exact literal in the method is swapped, and the original argument is
     * ignored.
     */
    @ModifyConstant(
            method = "getSelectorState",
            constant = @Constant(stringValue = "Discard Energy"),
            remap = false
    )
    private String pixelmonServer$translateEnergySelector(String original) {
        return "버릴 에너지를 선택하세요";
    }
}
