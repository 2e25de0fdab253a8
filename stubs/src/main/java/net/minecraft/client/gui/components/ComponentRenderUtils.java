/* Stand-in for Minecraft's ComponentRenderUtils: breaks styled text into lines no wider than a width. */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public final class ComponentRenderUtils {
    private ComponentRenderUtils() {
    }

    /** Greedy by code point: a line ends where the next one would pass the width (each line takes at least one). */
    public static List<FormattedCharSequence> wrapComponents(FormattedText text, int width, Font font) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        List<Integer> codePoints = new ArrayList<>();
        float[] used = {0};
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (index, style, codePoint) -> {
            float advance = font.getSplitter().stringWidth(sink -> sink.accept(0, style, codePoint));
            // Minecraft wraps at word boundaries and starts a new line at each newline, while this
            // stub can split inside a word and measures a newline like any other character.
            if (!codePoints.isEmpty() && used[0] + advance > width) {
                lines.add(line(styles, codePoints));
                styles.clear();
                codePoints.clear();
                used[0] = 0;
            }
            styles.add(style);
            codePoints.add(codePoint);
            used[0] += advance;
            return true;
        });
        if (!codePoints.isEmpty() || lines.isEmpty()) {
            lines.add(line(styles, codePoints));
        }
        return lines;
    }

    private static FormattedCharSequence line(List<Style> styles, List<Integer> codePoints) {
        Style[] style = styles.toArray(new Style[0]);
        int[] code = codePoints.stream().mapToInt(Integer::intValue).toArray();
        return sink -> {
            for (int index = 0; index < code.length; index++) {
                if (!sink.accept(index, style[index], code[index])) {
                    return false;
                }
            }
            return true;
        };
    }
}
