/* Stand-in for Pixelmon's ImmutableBattleStats: a form's base stats. */
package com.pixelmonmod.pixelmon.api.pokemon.species.stat;

public class ImmutableBattleStats {
}
