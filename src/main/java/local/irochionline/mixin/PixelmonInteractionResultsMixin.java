/*
 * Replaces two English literals in the static initializer of Pixelmon's InteractionResults class
 * with Korean text. From class load onward, the Pokémon-selection prompt is built with the Korean
 * title and description.
 */
package local.irochionline.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "com.pixelmonmod.pixelmon.init.registry.InteractionResults", remap = false)
public abstract class PixelmonInteractionResultsMixin {
    /**
     * Each replacement matches one exact literal. It ignores the incoming value and returns the
     * same Korean string for every match.
     */
    @ModifyConstant(
        method = "<clinit>",
        constant = @Constant(stringValue = "Select a Pok\u00e9mon"),
        remap = false
    )
    private static String pixelmonServer$translateSelectionTitle(String value) {
        return "포켓몬 선택";
    }

    @ModifyConstant(
        method = "<clinit>",
        constant = @Constant(stringValue = "Please select a Pok\u00e9mon to continue."),
        remap = false
    )
    private static String pixelmonServer$translateSelectionDescription(String value) {
        return "계속하려면 포켓몬을 선택해 주세요.";
    }
}
