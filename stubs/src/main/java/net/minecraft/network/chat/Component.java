/* Stand-in for Minecraft's Component: chat text. */
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, Style.EMPTY);
    }

    /** The host loads no language: a translated text reads as its key. */
    static MutableComponent translatable(String key) {
        return literal(key);
    }

    /** The host loads no language: a key binding's text reads as the mapping's name. */
    static MutableComponent keybind(String name) {
        return literal(name);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args), Style.EMPTY);
    }

    Style getStyle();

    ComponentContents getContents();

    MutableComponent copy();
}
