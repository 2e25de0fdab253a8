/* Stand-in for Minecraft's StringSplitter: measures styled text by the widths its font gives each code point. */
package net.minecraft.client;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public class StringSplitter {
    private final WidthProvider widthProvider;

    public StringSplitter(WidthProvider widthProvider) {
        this.widthProvider = widthProvider;
    }

    public float stringWidth(FormattedText text) {
        float[] width = {0};
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (index, style, codePoint) -> {
            width[0] += widthProvider.getWidth(codePoint, style);
            return true;
        });
        return width[0];
    }

    public float stringWidth(FormattedCharSequence text) {
        float[] width = {0};
        text.accept((index, style, codePoint) -> {
            width[0] += widthProvider.getWidth(codePoint, style);
            return true;
        });
        return width[0];
    }

    @FunctionalInterface
    public interface WidthProvider {
        float getWidth(int codePoint, Style style);
    }
}
