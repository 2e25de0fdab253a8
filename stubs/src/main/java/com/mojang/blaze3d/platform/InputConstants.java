/* Stand-in for Blaze3D's InputConstants. */
package com.mojang.blaze3d.platform;

import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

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

    /** The game's names of the unprintable keys the host's mappings bind (jump, sneak). */
    private static final Map<Integer, String> NAMES = Map.of(GLFW.GLFW_KEY_SPACE, "key.keyboard.space",
            GLFW.GLFW_KEY_LEFT_SHIFT, "key.keyboard.left.shift");

    /** No key bound (GLFW_KEY_UNKNOWN). */
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public record Key(Type type, int value) {
        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** A printable key by its character, others by their translation key (the game's name where the host's mappings bind it). */
        public Component getDisplayName() {
            return type == Type.KEYSYM && value > 32 && value < 97 ? Component.literal(String.valueOf((char) value))
                    : Component.translatable(type == Type.KEYSYM && NAMES.containsKey(value) ? NAMES.get(value)
                            : "key." + type.name().toLowerCase(Locale.ROOT) + "." + value);
        }
    }
}
