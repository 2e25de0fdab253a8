/* Stand-in for Pixelmon's BattlePerspectiveMode: where the battle camera looks from. */
package com.pixelmonmod.pixelmon.api.storage;

public enum BattlePerspectiveMode {
    BATTLE,
    PLAYER
}
