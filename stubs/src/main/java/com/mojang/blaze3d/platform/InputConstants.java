/* Stand-in for Blaze3D's InputConstants. */
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }

    public static final int KEY_F = 70;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_NUMPADENTER = 335;

    /** No key bound (GLFW_KEY_UNKNOWN). */
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public record Key(Type type, int value) {
    }
}
