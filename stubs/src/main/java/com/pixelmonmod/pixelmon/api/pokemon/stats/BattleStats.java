/* Stand-in for Pixelmon's BattleStats: a Pokémon's stat stages in battle. */
package com.pixelmonmod.pixelmon.api.pokemon.stats;

public class BattleStats {
}
