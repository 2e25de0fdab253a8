/* Stand-in for Minecraft's StringSplitter: measures styled text by the widths its font gives each code point. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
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

    /** Wraps the text into lines no wider than the width, breaking after spaces where it can. */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        // Unlike Minecraft, which keeps each part's own style, this stub flattens the text to a
        // plain string and then measures and styles every line with the given style only.
        List<FormattedText> lines = new ArrayList<>();
        String rest = text.getString();
        while (!rest.isEmpty()) {
            float width = 0;
            int end = 0;
            int space = -1;
            while (end < rest.length()) {
                int codePoint = rest.codePointAt(end);
                if (codePoint == '\n') {
                    break;
                }
                width += widthProvider.getWidth(codePoint, style);
                if (width > maxWidth && end > 0) {
                    break;
                }
                if (codePoint == ' ') {
                    space = end;
                }
                end += Character.charCount(codePoint);
            }
            int cut = end < rest.length() && rest.charAt(end) != '\n' && space > 0 ? space + 1 : end;
            lines.add(Component.literal(rest.substring(0, cut).stripTrailing()).withStyle(style));
            rest = rest.substring(Math.min(rest.length(), cut < rest.length() && rest.charAt(cut) == '\n' ? cut + 1 : cut));
        }
        return lines;
    }

    @FunctionalInterface
    public interface WidthProvider {
        float getWidth(int codePoint, Style style);
    }
}
