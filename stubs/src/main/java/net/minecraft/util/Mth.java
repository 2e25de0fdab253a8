/* Stand-in for Minecraft's Mth: the small maths helpers. */
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
}
