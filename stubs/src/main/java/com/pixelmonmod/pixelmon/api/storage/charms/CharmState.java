/* Stand-in for Pixelmon's CharmState: whether a player lacks a charm, has it, or has it switched on. */
package com.pixelmonmod.pixelmon.api.storage.charms;

public enum CharmState {
    UNAVAILABLE,
    AVAILABLE,
    ACTIVE;

    public boolean isAvailable() {
        return this == AVAILABLE;
    }

    public boolean isActive() {
        return this == ACTIVE;
    }
}
