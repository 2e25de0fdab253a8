/* Stand-in for Pixelmon's packet by which the client asks its server to swap a party Pokémon's held item with the stack the player carries. */
package com.pixelmonmod.pixelmon.comm.packetHandlers;

import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class SetHeldItemPacket extends PixelmonPacket {
    public final StoragePosition position;

    public SetHeldItemPacket(StoragePosition position) {
        this.position = position;
    }
}
