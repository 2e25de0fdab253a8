/*
 * Translates the selector title that ProphecyEffect.getSelectorState passes to
 * SelectorHelper.generateSelectorForPlayer, so the selector is built with the
 * TcgKoreanText.translate result.
 */
package local.irochionline.mixin;

import com.pixelmonmod.tcg.duel.attack.effects.ProphecyEffect;

import local.irochionline.TcgKoreanText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = ProphecyEffect.class, remap = false)
public abstract class TcgProphecyEffectMixin {

    /**
     * index = 2 is the String title, which comes after the two PlayerServerState arguments, and
     * the players passed to the selector are untouched.
     */
    @ModifyArg(
            method = "getSelectorState",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/pixelmonmod/tcg/api/util/helper/SelectorHelper;generateSelectorForPlayer(Lcom/pixelmonmod/tcg/duel/state/PlayerServerState;Lcom/pixelmonmod/tcg/duel/state/PlayerServerState;Ljava/lang/String;)Lcom/pixelmonmod/tcg/duel/state/CardSelectorState;"
            ),
            index = 2,
            remap = false
    )
    private String pixelmonServer$translateSelectorTitle(String title) {
        return TcgKoreanText.translate(title);
    }
}
