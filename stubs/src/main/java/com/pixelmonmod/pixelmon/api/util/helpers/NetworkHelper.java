/* Stand-in for Pixelmon's NetworkHelper: packets to the host's player reach Pixelmon's client; those to the server go to the host's hand-in. */
package com.pixelmonmod.pixelmon.api.util.helpers;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

import java.util.function.Consumer;

import host.Host;
import net.minecraft.server.level.ServerPlayer;

public final class NetworkHelper {
    private NetworkHelper() {
    }

    /** A packet Pixelmon's server sends the player: logged, and handled by the client when the player is the host's. */
    public static void sendPacket(ServerPlayer player, PixelmonPacket packet) {
        Host.log("[net] S->C pixelmon " + packet.getClass().getSimpleName() + " to " + player.getGameProfile().getName());
        if (player == Host.get().server.player) {
            packet.handleClient();
        }
    }

    public static void sendToServer(PixelmonPacket packet) {
        Host.log("[net] C->S pixelmon " + packet.getClass().getSimpleName());
        server.accept(packet);
    }

    /** What Pixelmon's server does with a packet from the client; the host's example.BattleServer hands it in. */
    public static Consumer<PixelmonPacket> server = packet -> { };
}
