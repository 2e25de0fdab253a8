/* Stand-in for Minecraft's CommandSource: what a command's messages go to. */
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
