/* Stand-in for Minecraft's FormattedCharSink: takes one code point with its style; false stops the walk. */
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
