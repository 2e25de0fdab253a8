/*
 * Swaps the string that CardRenderingHelper.drawHP hands to drawString for the result of
 * TcgKoreanText.translate, leaving the other drawString arguments unchanged.
 */
package local.irochionline.mixin;

import com.pixelmonmod.tcg.client.helper.CardRenderingHelper;

import local.irochionline.TcgKoreanText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = CardRenderingHelper.class, remap = false)
public abstract class TcgCardRenderingHelperMixin {

    /**
     * index = 1 picks the String parameter of drawString; index 0 is the GuiGraphics.
     */
    @ModifyArg(
            method = "drawHP",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/pixelmonmod/tcg/client/helper/CardRenderingHelper;drawString(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/String;IIZIZ)V"
            ),
            index = 1,
            remap = false
    )
    private static String pixelmonServer$translateHealth(String text) {
        return TcgKoreanText.translate(text);
    }
}
