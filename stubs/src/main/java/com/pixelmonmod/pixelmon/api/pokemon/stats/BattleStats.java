/* Stand-in for Pixelmon's BattleStats: a Pokémon's stat stages in battle, -6 to +6. */
package com.pixelmonmod.pixelmon.api.pokemon.stats;

import java.util.EnumMap;
import java.util.Map;

public class BattleStats {
    private final Map<BattleStatsType, Integer> stages = new EnumMap<>(BattleStatsType.class);

    public int getStage(BattleStatsType stat) {
        return stages.getOrDefault(stat, 0);
    }

    public void setStage(BattleStatsType stat, int stage) {
        stages.put(stat, Math.max(-6, Math.min(6, stage)));
    }
}
