/* Stand-in for Minecraft's DeltaTracker: the partial tick of a frame. */
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = runsNormally -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** Game ticks this frame covers; one here. */
    default float getGameTimeDeltaTicks() {
        return 1.0F;
    }
}
