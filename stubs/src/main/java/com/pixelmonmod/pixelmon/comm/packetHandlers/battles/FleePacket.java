/* Stand-in for Pixelmon's FleePacket: the client tries to run from the battle with this Pokémon. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.battles;

import java.util.UUID;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class FleePacket extends PixelmonPacket {
    public final UUID pokemon;

    public FleePacket(UUID pokemon) {
        this.pokemon = pokemon;
    }
}
