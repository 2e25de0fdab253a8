/* Stand-in for Minecraft's FormattedText: text that can be measured, drawn and walked run by run. */
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    String getString();

    /** Hands each styled run to the consumer until one answers. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String content);
    }
}
