/* Stand-in for Minecraft's Component: chat text. */
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, Style.EMPTY);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();
}
