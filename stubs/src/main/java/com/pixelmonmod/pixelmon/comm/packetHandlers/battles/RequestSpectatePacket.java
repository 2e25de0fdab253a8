/* Stand-in for Pixelmon's RequestSpectatePacket: the client asks to watch the battle this player is in. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.battles;

import java.util.UUID;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class RequestSpectatePacket extends PixelmonPacket {
    public final UUID player;

    public RequestSpectatePacket(UUID player) {
        this.player = player;
    }
}
