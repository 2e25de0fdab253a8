/* Stand-in for Minecraft's Component: chat text. */
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, Style.EMPTY);
    }

    /** A translated text, read through the loaded language (its key where no language file has it). */
    static MutableComponent translatable(String key) {
        return translatable(key, new Object[0]);
    }

    /** A key binding's text: the name of the key bound to it, as it is when read. */
    static MutableComponent keybind(String name) {
        return new MutableComponent(new KeybindContents(name), Style.EMPTY);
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
