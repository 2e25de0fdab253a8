/* Stand-in for Pixelmon's ServerSwapPacket: the client swapped the Pokémon at two storage positions. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.clientStorage.newStorage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class ServerSwapPacket extends PixelmonPacket {
    public final StoragePosition from;
    public final Pokemon fromPokemon;
    public final StoragePosition to;
    public final Pokemon toPokemon;

    public ServerSwapPacket(StoragePosition from, Pokemon fromPokemon, StoragePosition to, Pokemon toPokemon) {
        this.from = from;
        this.fromPokemon = fromPokemon;
        this.to = to;
        this.toPokemon = toPokemon;
    }
}
