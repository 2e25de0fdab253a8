/* Stand-in for Pixelmon's ServerTrashPacket: the client released the Pokémon at a storage position. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.clientStorage.newStorage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class ServerTrashPacket extends PixelmonPacket {
    public final StoragePosition position;
    public final Pokemon pokemon;

    public ServerTrashPacket(StoragePosition position, Pokemon pokemon) {
        this.position = position;
        this.pokemon = pokemon;
    }
}
