/* Stand-in for Minecraft's GameNarrator: the host has no speech; what would be read is kept as the last line. */
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class GameNarrator {
    public String last;

    public void say(Component message) {
        last = message.getString();
    }
}
