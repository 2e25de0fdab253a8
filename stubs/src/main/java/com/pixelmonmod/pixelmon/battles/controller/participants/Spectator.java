/* Stand-in for Pixelmon's Spectator: a player watching a battle, sent the battle's packets. */
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

import net.minecraft.server.level.ServerPlayer;

public record Spectator(ServerPlayer player) {
    public void sendPacket(PixelmonPacket packet) {
        NetworkHelper.sendPacket(player, packet);
    }
}
