/* Stand-in for Minecraft's KeybindContents: a key mapping's name, shown as the name of the key bound to it when the text is read. */
package net.minecraft.network.chat.contents;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.ComponentContents;

public record KeybindContents(String name) implements ComponentContents {
    @Override
    public String text() {
        return KeyMapping.createNameSupplier(name).get().getString();
    }
}
