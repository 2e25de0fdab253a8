/* Stand-in for Pixelmon's RemoveSpectatorPacket: the player stops watching the battle with this index. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.battles;

import java.util.UUID;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class RemoveSpectatorPacket extends PixelmonPacket {
    public final int battleIndex;
    public final UUID player;

    public RemoveSpectatorPacket(int battleIndex, UUID player) {
        this.battleIndex = battleIndex;
        this.player = player;
    }
}
