/* Stand-in for Pixelmon's ReplaceMovePacket: the client's answer to learning a move (the slot it replaces, or -1). */
package com.pixelmonmod.pixelmon.comm.packetHandlers;

import java.util.UUID;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class ReplaceMovePacket extends PixelmonPacket {
    public final UUID pokemon;
    public final String attack;
    public final int slot;
    public final boolean checkEvo;

    public ReplaceMovePacket(UUID pokemon, String attack, int slot, boolean checkEvo) {
        this.pokemon = pokemon;
        this.attack = attack;
        this.slot = slot;
        this.checkEvo = checkEvo;
    }
}
