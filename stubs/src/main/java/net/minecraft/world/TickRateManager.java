/* Stand-in for Minecraft's TickRateManager: how many ticks a second the level runs: the host runs 20. */
package net.minecraft.world;

public class TickRateManager {
    private final float tickrate = 20.0F;

    public float tickrate() {
        return tickrate;
    }
}
