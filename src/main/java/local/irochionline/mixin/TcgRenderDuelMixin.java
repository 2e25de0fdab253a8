/*
 * Passes the label text that RenderDuel.drawBoardOutline gives to RenderCard.drawUnlocalizedString
 * through TcgKoreanText.translate.
 */
package local.irochionline.mixin;

import com.pixelmonmod.tcg.duel.RenderDuel;

import local.irochionline.TcgKoreanText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = RenderDuel.class, remap = false)
public abstract class TcgRenderDuelMixin {

    /**
     * index = 4 is the first String parameter, after GuiGraphics and three doubles, and the second
     * String at index 9 is left as it was.
     */
    @ModifyArg(
            method = "drawBoardOutline",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/pixelmonmod/tcg/duel/RenderCard;drawUnlocalizedString(Lnet/minecraft/client/gui/GuiGraphics;DDDLjava/lang/String;IZIFLjava/lang/String;)V"
            ),
            index = 4,
            remap = false
    )
    private static String pixelmonServer$translateBoardLabel(String text) {
        return TcgKoreanText.translate(text);
    }
}
