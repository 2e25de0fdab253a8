/* Stand-in for Pixelmon's BattleType. */
package com.pixelmonmod.pixelmon.api.battles;

public enum BattleType {
    SINGLE,
    DOUBLE,
    RAID
}
