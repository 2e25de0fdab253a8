/*
 * Replaces the "True" and "False" string constants in BooleanInputType.of with the Korean labels
 * "예" and "아니요", so boolean inputs built there show those words.
 */
package local.irochionline.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "com.pixelmonmod.pixelmon.api.ui.type.BooleanInputType", remap = false)
public abstract class PixelmonBooleanInputMixin {
    /**
     * Every occurrence of the literal "True" in "of" is swapped, whatever it is used for, and the
     * hook below does the same for "False".
     */
    @ModifyConstant(method = "of", constant = @Constant(stringValue = "True"), remap = false)
    private static String pixelmonServer$translateTrue(String value) {
        return "예";
    }

    @ModifyConstant(method = "of", constant = @Constant(stringValue = "False"), remap = false)
    private static String pixelmonServer$translateFalse(String value) {
        return "아니요";
    }
}
