/* Stand-in for Minecraft's Font: every character advances a fixed 6 pixels; lines are 9 high. */
package net.minecraft.client.gui;

public class Font {
    public static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * ADVANCE;
    }
}
