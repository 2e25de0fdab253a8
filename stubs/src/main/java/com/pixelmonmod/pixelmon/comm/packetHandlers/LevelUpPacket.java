/* Stand-in for Pixelmon's LevelUpPacket: a Pokémon levelled up in battle, with its stats before and after. */
package com.pixelmonmod.pixelmon.comm.packetHandlers;

import java.util.UUID;

import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.comm.PixelmonStatsData;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class LevelUpPacket extends PixelmonPacket {
    public UUID pokemonUUID;
    public PixelmonClientData poke;
    public int levelAfter;
    public PixelmonStatsData statsLevel1;
    public PixelmonStatsData statsLevel2;
}
