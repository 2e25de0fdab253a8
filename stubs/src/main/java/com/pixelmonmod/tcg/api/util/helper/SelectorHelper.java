/* Stand-in for the TCG's SelectorHelper: builds card selectors. */
package com.pixelmonmod.tcg.api.util.helper;

import com.pixelmonmod.tcg.duel.state.CardSelectorState;
import com.pixelmonmod.tcg.duel.state.PlayerServerState;

public final class SelectorHelper {
    private SelectorHelper() {
    }

    public static CardSelectorState generateSelectorForPlayer(PlayerServerState player, PlayerServerState opponent, String title) {
        return new CardSelectorState(player, title);
    }
}
