/* Stand-in for Minecraft's Font: every character advances a fixed 6 pixels; lines are 9 high. */
package net.minecraft.client.gui;

import java.util.function.Function;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;

public class Font {
    public static final int ADVANCE = 6;

    public final int lineHeight = 9;
    /** The glyphs of each font a style names. */
    private final Function<ResourceLocation, FontSet> fonts = FontSet::new;
    private final boolean filterFishyGlyphs = false;

    public int width(String text) {
        return text.length() * ADVANCE;
    }

    /** The same advance whatever font the text's style names. */
    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width) / ADVANCE));
    }
}
