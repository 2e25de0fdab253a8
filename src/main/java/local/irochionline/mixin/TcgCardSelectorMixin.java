/*
 * Changes the two enum labels that CardSelector.render turns into text. Each toString call on a
 * CardSelectorDisplay or a BoardLocation inside render is redirected, and the enum's own toString
 * result goes through TcgKoreanText.translate before render uses it.
 */
package local.irochionline.mixin;

import com.pixelmonmod.tcg.client.gui.duel.CardSelector;
import com.pixelmonmod.tcg.client.gui.enums.CardSelectorDisplay;
import com.pixelmonmod.tcg.network.packets.enums.BoardLocation;

import local.irochionline.TcgKoreanText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = CardSelector.class, remap = false)
public abstract class TcgCardSelectorMixin {

    @Redirect(
            method = "render",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/tcg/client/gui/enums/CardSelectorDisplay;toString()Ljava/lang/String;", remap = false),
            remap = false
    )
    private String pixelmonServer$translateSelectionAction(CardSelectorDisplay display) {
        // The enum's own toString still runs, so translate receives exactly the text render would
        // have shown.
        return TcgKoreanText.translate(display.toString());
    }

    @Redirect(
            method = "render",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/tcg/network/packets/enums/BoardLocation;toString()Ljava/lang/String;", remap = false),
            remap = false
    )
    private String pixelmonServer$translateBoardLocation(BoardLocation location) {
        // Same pattern as the display label: the board location's normal string is the input to
        // translate.
        return TcgKoreanText.translate(location.toString());
    }
}
