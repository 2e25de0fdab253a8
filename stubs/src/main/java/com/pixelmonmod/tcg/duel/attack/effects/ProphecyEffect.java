/* Stand-in for the TCG's ProphecyEffect: the attack effect that lets a player reorder a deck's top cards. */
package com.pixelmonmod.tcg.duel.attack.effects;

import com.pixelmonmod.tcg.api.util.helper.SelectorHelper;
import com.pixelmonmod.tcg.duel.state.CardSelectorState;
import com.pixelmonmod.tcg.duel.state.PlayerServerState;

public class ProphecyEffect {
    public CardSelectorState getSelectorState(PlayerServerState player, PlayerServerState opponent) {
        return SelectorHelper.generateSelectorForPlayer(player, opponent, "Select a card");
    }
}
