/* Stand-in for Pixelmon's BattleAction: what a trainer chose for one Pokémon this turn. */
package com.pixelmonmod.pixelmon.api.battles.action;

import java.util.UUID;

public abstract class BattleAction {
    public final UUID pokemon;

    protected BattleAction(UUID pokemon) {
        this.pokemon = pokemon;
    }
}
