/* Stand-in for Minecraft's Font: every character advances a fixed 6 pixels; lines are 9 high. */
package net.minecraft.client.gui;

import java.util.function.Function;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int ADVANCE = 6;

    public final int lineHeight = 9;
    /** The glyph set of each font id. */
    final Function<ResourceLocation, FontSet> fonts;
    private final boolean filterFishyGlyphs;
    private final StringSplitter splitter;

    public Font() {
        this(FontSet::new, false);
    }

    public Font(Function<ResourceLocation, FontSet> fonts, boolean filterFishyGlyphs) {
        this.fonts = fonts;
        this.filterFishyGlyphs = filterFishyGlyphs;
        this.splitter = new StringSplitter((codePoint, style) ->
                fonts.apply(style.getFont()).getGlyphInfo(codePoint, filterFishyGlyphs).getAdvance(style.isBold()));
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    public int width(String text) {
        return text.length() * ADVANCE;
    }

    /** The same advance whatever font the text's style names. */
    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return (int) Math.ceil(splitter.stringWidth(text));
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width) / ADVANCE));
    }
}
