/* Stand-in for the TCG's DuelLogScreen: the duel log; a hovered entry reads as who did what with which card. */
package com.pixelmonmod.tcg.client.gui.duel;

import com.pixelmonmod.tcg.api.card.attack.CardAttack;
import com.pixelmonmod.tcg.duel.state.CommonCardState;

import net.minecraft.core.Holder;

public class DuelLogScreen {
    public String getTypeOfActionToDetermineTextForHoveredAction(Holder<?> effect, Object card, CommonCardState state, CardAttack attack) {
        if (attack != null) return state.getName() + ": " + attack.getText();
        if (effect != null) return state.getName() + ": " + effect.toString();
        return state.getName() + ": " + card.toString();
    }
}
