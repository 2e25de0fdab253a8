/* Stand-in for the TCG's OpenPackPacket: a player opens a booster pack; cards that do not fit are dropped, with a chat line. */
package com.pixelmonmod.tcg.network.packets;

import com.pixelmonmod.pixelmon.comm.ChatHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

public class OpenPackPacket {
    private final int cards;

    public OpenPackPacket(int cards) {
        this.cards = cards;
    }

    public void handlePacket(ServerPlayer player, int freeSlots) {
        if (cards > freeSlots) {
            ChatHandler.sendFormattedChat(player, ChatFormatting.RED, "tcg.pack.fullinventory", (cards - freeSlots) + " cards");
        }
    }
}
