/* Stand-in for Minecraft's Mth: the small maths helpers. */
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private Mth() {
    }

    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

    /** Where value lies between start and end, as a fraction. */
    public static float inverseLerp(float value, float start, float end) {
        return (value - start) / (end - start);
    }

    /**
     * Exact Math.sin, where Minecraft reads a 65536-entry table, so results can differ slightly
     * from the game's.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    /**
     * Exact too, unlike Minecraft's table lookup.
     */
    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    /**
     * Exact Math.atan2, where Minecraft uses a table-based approximation.
     */
    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    /** The angle in degrees brought into -180..180. */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    public static double wrapDegrees(double degrees) {
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0) {
            wrapped -= 360.0;
        }
        if (wrapped < -180.0) {
            wrapped += 360.0;
        }
        return wrapped;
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

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    /** The RGB of a hue, saturation and value, each 0..1 (a hue of 1 wraps to 0). */
    public static int hsvToRgb(float hue, float saturation, float value) {
        int sector = (int) (hue * 6) % 6;
        float f = hue * 6 - (int) (hue * 6);
        float p = value * (1 - saturation), q = value * (1 - f * saturation), t = value * (1 - (1 - f) * saturation);
        // A negative hue gives a negative sector and falls to the default case here, where
        // Minecraft throws.
        float[] rgb = switch (sector) {
            case 0 -> new float[] {value, t, p};
            case 1 -> new float[] {q, value, p};
            case 2 -> new float[] {p, value, t};
            case 3 -> new float[] {p, q, value};
            case 4 -> new float[] {t, p, value};
            default -> new float[] {value, p, q};
        };
        return clamp((int) (rgb[0] * 255), 0, 255) << 16 | clamp((int) (rgb[1] * 255), 0, 255) << 8 | clamp((int) (rgb[2] * 255), 0, 255);
    }

    /** Interpolates between two angles in degrees the short way round. */
    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }
}
