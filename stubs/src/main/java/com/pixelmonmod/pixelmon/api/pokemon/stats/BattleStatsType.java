/* Stand-in for Pixelmon's BattleStatsType. */
package com.pixelmonmod.pixelmon.api.pokemon.stats;

public enum BattleStatsType {
    HP,
    ATTACK,
    DEFENSE,
    SPECIAL_ATTACK,
    SPECIAL_DEFENSE,
    SPEED,
    ACCURACY,
    EVASION
}
