/* Stand-in for Pixelmon's BagSection: the pockets of the battle bag. */
package com.pixelmonmod.pixelmon.api.battles;

public enum BagSection {
    POKEBALLS,
    HP,
    BATTLE_ITEMS,
    STATUS_RESTORE
}
