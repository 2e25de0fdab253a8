/* Stand-in for Minecraft's TranslatableContents: a translation key and its arguments; with no language loaded it shows the key. */
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String text() {
        return key;
    }
}
