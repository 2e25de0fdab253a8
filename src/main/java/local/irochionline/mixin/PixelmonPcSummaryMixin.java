/*
 * Passes every string drawn through six of the PC summary screen's text-drawing helpers to
 * PixelmonKoreanText.translate before it is rendered. This covers the plain, centred and outlined
 * variants, with and without the trailing boolean argument.
 */
package local.irochionline.mixin;

import local.irochionline.PixelmonKoreanText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(targets = "com.pixelmonmod.pixelmon.client.gui.pc.PokemonSummaryPCScreen", remap = false)
public abstract class PixelmonPcSummaryMixin {
    /**
     * argsOnly with ordinal 0 selects the first String parameter, the text itself. At HEAD it is
     * replaced before the method uses it, so the draw call renders the translated text with its
     * other arguments untouched.
     */
    @ModifyVariable(
        method = {
            "drawOutlinedString(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIII)V",
            "drawCenteredOutlinedString(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIII)V",
            "drawString(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ljava/lang/String;III)V",
            "drawString(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V",
            "drawCenteredString(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ljava/lang/String;III)V",
            "drawCenteredString(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V"
        },
        at = @At("HEAD"),
        argsOnly = true,
        ordinal = 0,
        remap = false
    )
    private static String pixelmonServer$translatePcSummaryText(String original) {
        return PixelmonKoreanText.translate(original);
    }
}
