/* Stand-in for Minecraft's ChatFormatting: the named text colours. */
package net.minecraft;

public enum ChatFormatting {
    RED,
    GRAY,
    YELLOW,
    LIGHT_PURPLE
}
