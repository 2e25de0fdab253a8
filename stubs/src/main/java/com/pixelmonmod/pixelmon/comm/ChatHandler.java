/* Stand-in for Pixelmon's ChatHandler: a translated chat line to a player. */
package com.pixelmonmod.pixelmon.comm;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class ChatHandler {
    private ChatHandler() {
    }

    public static void sendChat(Entity recipient, String key, Object... args) {
        if (recipient instanceof Player player) {
            player.sendSystemMessage(Component.translatable(key, args));
        }
    }

    public static void sendFormattedChat(CommandSource sender, ChatFormatting color, String key, Object... args) {
        sender.sendSystemMessage(Component.translatable(key, args).withStyle(color));
    }
}
