/*
 * Turns the raw strings that DuelLogScreen.getTypeOfActionToDetermineTextForHoveredAction builds
 * for a hovered log entry into translated text. Four kinds of calls in that method are redirected.
 * Holder.toString calls and Object.toString calls on registered cards become registry
 * translations. The names from CommonCardState.getName and CardAttack.getText are treated as
 * translation keys and resolved through Component.translatable. Each redirect flattens its
 * Component to a plain String, so the method's string building is otherwise unchanged.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.util.helpers.RegistryHelper;
import com.pixelmonmod.tcg.api.card.ImmutableCard;
import com.pixelmonmod.tcg.api.card.attack.CardAttack;
import com.pixelmonmod.tcg.client.gui.duel.DuelLogScreen;
import com.pixelmonmod.tcg.duel.state.CommonCardState;
import com.pixelmonmod.tcg.init.registry.TCGRegistry;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = DuelLogScreen.class, remap = false)
public abstract class TcgDuelLogScreenMixin {

    @Redirect(
            method = "getTypeOfActionToDetermineTextForHoveredAction",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/core/Holder;toString()Ljava/lang/String;", remap = false),
            remap = false
    )
    private String pixelmonServer$translateHolderName(Holder<?> holder) {
        // The holder's registry translation replaces its default string form.
        return RegistryHelper.getTranslated(holder).getString();
    }

    /**
     * Any Object.toString call in the method arrives here, so the argument may be something other
     * than a card.
     */
    @Redirect(
            method = "getTypeOfActionToDetermineTextForHoveredAction",
            at = @At(value = "INVOKE", target = "Ljava/lang/Object;toString()Ljava/lang/String;", remap = false),
            remap = false
    )
    private String pixelmonServer$translateCardObject(Object card) {
        if (card instanceof ImmutableCard immutableCard) {
            // Looks the card up in the card registry to reach its holder, and the null check
            // covers a card with no registered holder.
            Holder<?> holder = RegistryHelper.getHolder(TCGRegistry.CARD_REGISTRY, immutableCard);
            if (holder != null) {
                return RegistryHelper.getTranslated(holder).getString();
            }
        }
        // String.valueOf keeps the original toString output for non-cards and unregistered cards,
        // and it gives "null" for a null argument instead of throwing.
        return String.valueOf(card);
    }

    @Redirect(
            method = "getTypeOfActionToDetermineTextForHoveredAction",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/tcg/duel/state/CommonCardState;getName()Ljava/lang/String;", remap = false),
            remap = false
    )
    private String pixelmonServer$translateStateName(CommonCardState state) {
        // The state name is used as a translation key, and Component.translatable shows the key
        // itself when no translation exists.
        return Component.translatable(state.getName()).getString();
    }

    @Redirect(
            method = "getTypeOfActionToDetermineTextForHoveredAction",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/tcg/api/card/attack/CardAttack;getText()Ljava/lang/String;", remap = false),
            remap = false
    )
    private String pixelmonServer$translateAttackName(CardAttack attack) {
        // The attack text is treated as a translation key in the same way as the state name above.
        return Component.translatable(attack.getText()).getString();
    }
}
