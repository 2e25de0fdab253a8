/* Stand-in for Blaze3D's InputConstants. */
package com.mojang.blaze3d.platform;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public static final int KEY_F = 70;
    public static final int KEY_T = 84;
    public static final int KEY_ENTER = 257;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_NUMPADENTER = 335;

    /** No key bound (GLFW_KEY_UNKNOWN). */
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public record Key(Type type, int value) {
        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** A printable key by its character, others by their translation key. */
        public Component getDisplayName() {
            return type == Type.KEYSYM && value > 32 && value < 97 ? Component.literal(String.valueOf((char) value))
                    : Component.translatable("key." + type.name().toLowerCase(Locale.ROOT) + "." + value);
        }
    }
}
