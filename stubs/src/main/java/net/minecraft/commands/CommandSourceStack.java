/* Stand-in for Minecraft's CommandSourceStack: who runs a command, and where its answers go. */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final CommandSource source;

    public CommandSourceStack(CommandSource source) {
        this.source = source;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        source.sendSystemMessage(message.get());
    }
}
