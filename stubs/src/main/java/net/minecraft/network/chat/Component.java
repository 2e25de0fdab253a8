/* Stand-in for Minecraft's Component: chat text. */
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, Style.EMPTY);
    }

    /** The host loads no language: a translated text reads as its key. */
    static MutableComponent translatable(String key) {
        return literal(key);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();
}
