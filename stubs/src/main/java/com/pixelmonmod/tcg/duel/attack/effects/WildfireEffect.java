/* Stand-in for the TCG's WildfireEffect: the attack effect that discards energy. */
package com.pixelmonmod.tcg.duel.attack.effects;

import com.pixelmonmod.tcg.api.util.helper.SelectorHelper;
import com.pixelmonmod.tcg.duel.state.CardSelectorState;
import com.pixelmonmod.tcg.duel.state.PlayerServerState;

public class WildfireEffect {
    public CardSelectorState getSelectorState(PlayerServerState player, PlayerServerState opponent) {
        return SelectorHelper.generateSelectorForPlayer(player, opponent, "Discard Energy");
    }
}
