/*
 * Passes the String argument of InspectingCard's seven-parameter set overload through
 * TcgKoreanText.translate before the method body runs.
 */
package local.irochionline.mixin;

import com.pixelmonmod.tcg.client.gui.duel.InspectingCard;

import local.irochionline.TcgKoreanText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = InspectingCard.class, remap = false)
public abstract class TcgInspectingCardMixin {

    /**
     * At HEAD, argsOnly with ordinal = 0 selects the first String parameter, and this descriptor
     * has only one String, so the replaced value is always that argument.
     */
    @ModifyVariable(
            method = "set(Lcom/pixelmonmod/tcg/duel/state/CommonCardState;ZLcom/pixelmonmod/tcg/network/packets/enums/BoardLocation;IZLjava/lang/String;Z)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private String pixelmonServer$translateCardTitle(String title) {
        return TcgKoreanText.translate(title);
    }
}
