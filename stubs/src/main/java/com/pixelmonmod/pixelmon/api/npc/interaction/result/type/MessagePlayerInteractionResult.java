/* Stand-in for Pixelmon's MessagePlayerInteractionResult: an NPC interaction that tells the player its messages. */
package com.pixelmonmod.pixelmon.api.npc.interaction.result.type;

import com.pixelmonmod.pixelmon.api.context.ContextKeys;
import com.pixelmonmod.pixelmon.api.context.StoredContext;

import java.util.List;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class MessagePlayerInteractionResult {
    protected final List<Component> messages;

    public MessagePlayerInteractionResult(List<Component> messages) {
        this.messages = messages;
    }

    /**
     * Only logs each message; Pixelmon sends them to the player as chat.
     */
    public void handle(StoredContext context) {
        ServerPlayer player = context.getNullableContext(ContextKeys.PLAYER);
        for (Component message : messages) {
            Host.log("[server] " + (player == null ? "nobody" : player.getScoreboardName()) + " gets chat " + context.replace(message).getString());
        }
    }
}
