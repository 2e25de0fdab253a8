/* Stand-in for the TCG's CardSelectorState: a card selector sent to a player, with its title. */
package com.pixelmonmod.tcg.duel.state;

public record CardSelectorState(PlayerServerState player, String title) {
}
