/* Stand-in for Pixelmon's EnforcedRevivePacket: the fainted Pokémon the client chose to revive. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.battles;

import java.util.UUID;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class EnforcedRevivePacket extends PixelmonPacket {
    public final UUID pokemon;

    public EnforcedRevivePacket(UUID pokemon) {
        this.pokemon = pokemon;
    }
}
