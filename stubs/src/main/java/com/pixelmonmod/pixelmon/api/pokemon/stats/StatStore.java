/* Stand-in for Pixelmon's IV and EV stores: a value per stat, and which stats are hyper trained. */
package com.pixelmonmod.pixelmon.api.pokemon.stats;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class StatStore {
    private final Map<BattleStatsType, Integer> values = new EnumMap<>(BattleStatsType.class);
    private final Set<BattleStatsType> hyperTrained = EnumSet.noneOf(BattleStatsType.class);

    public int getStat(BattleStatsType type) {
        return values.getOrDefault(type, 0);
    }

    public void setStat(BattleStatsType type, int value) {
        values.put(type, value);
    }

    public boolean isHyperTrained(BattleStatsType type) {
        return hyperTrained.contains(type);
    }
}
