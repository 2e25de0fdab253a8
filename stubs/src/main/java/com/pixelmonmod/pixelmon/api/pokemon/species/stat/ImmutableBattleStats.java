/* Stand-in for Pixelmon's ImmutableBattleStats: a form's base stats. */
package com.pixelmonmod.pixelmon.api.pokemon.species.stat;

import java.util.EnumMap;
import java.util.Map;

import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;

public class ImmutableBattleStats {
    private final Map<BattleStatsType, Integer> stats = new EnumMap<>(BattleStatsType.class);

    public ImmutableBattleStats() {
        // Every stat is a fixed 50 here, unlike Pixelmon, where each form's data sets its base
        // stats.
        for (BattleStatsType type : BattleStatsType.values()) stats.put(type, 50);
    }

    public int getStat(BattleStatsType type) {
        return stats.getOrDefault(type, 0);
    }
}
