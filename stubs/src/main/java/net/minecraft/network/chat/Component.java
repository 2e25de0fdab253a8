/* Stand-in for Minecraft's Component: chat text. */
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, Style.EMPTY);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args), Style.EMPTY);
    }

    Style getStyle();

    ComponentContents getContents();
}
