/* Stand-in for Minecraft's FormattedCharSequence: a line of styled code points handed to a sink. */
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
