/* Stand-in for Minecraft's StringDecomposer: walks formatted text code point by code point. */
package net.minecraft.util;

import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public final class StringDecomposer {
    private StringDecomposer() {
    }

    /** Each code point of each run with the run's style; false when the sink stopped the walk. */
    public static boolean iterateFormatted(FormattedText text, Style style, FormattedCharSink sink) {
        int[] index = {0};
        return text.visit((runStyle, content) -> {
            for (int at = 0; at < content.length(); ) {
                int codePoint = content.codePointAt(at);
                if (!sink.accept(index[0]++, runStyle, codePoint)) {
                    return Optional.of(Boolean.FALSE);
                }
                at += Character.charCount(codePoint);
            }
            return Optional.empty();
        }, style).isEmpty();
    }
}
