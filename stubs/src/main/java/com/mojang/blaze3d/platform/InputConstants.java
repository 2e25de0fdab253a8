/* Stand-in for Blaze3D's InputConstants. */
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }

    /** No key bound (GLFW_KEY_UNKNOWN). */
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public record Key(Type type, int value) {
    }
}
