/* Stand-in for Pixelmon's NetworkHelper: no Pixelmon server runs in the host, so packets to it are only logged. */
package com.pixelmonmod.pixelmon.api.util.helpers;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

import java.util.function.Consumer;

import host.Host;
import net.minecraft.server.level.ServerPlayer;

public final class NetworkHelper {
    private NetworkHelper() {
    }

    /** A packet Pixelmon's server sends the player; the host has no Pixelmon client handlers, so it is logged. */
    public static void sendPacket(ServerPlayer player, PixelmonPacket packet) {
        Host.log("[net] S->C pixelmon " + packet.getClass().getSimpleName() + " to " + player.getGameProfile().getName());
    }

    public static void sendToServer(PixelmonPacket packet) {
        Host.log("[net] C->S pixelmon " + packet.getClass().getSimpleName());
        server.accept(packet);
    }

    /** What Pixelmon's server does with a packet from the client; the host's example.BattleServer hands it in. */
    public static Consumer<PixelmonPacket> server = packet -> { };
}
