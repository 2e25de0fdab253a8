/* Stand-in for Pixelmon's BattleTimeRemaining: the time left to choose, in ticks out of a total. */
package com.pixelmonmod.pixelmon.api.battles;

public record BattleTimeRemaining(int remainingTicks, int totalTicks) {
    public int remainingSeconds() {
        return (remainingTicks + 19) / 20;
    }

    /** The share of the time still left, 0 to 1. */
    public float progress() {
        return totalTicks <= 0 ? 0 : Math.max(0, Math.min(1, remainingTicks / (float) totalTicks));
    }
}
