/* Stand-in for Pixelmon's StorageProxy: finds a player's party storage. */
package com.pixelmonmod.pixelmon.api.storage;

import net.minecraft.server.level.ServerPlayer;

public final class StorageProxy {
    private StorageProxy() {
    }

    /** The player's party, loaded now. */
    public static PlayerPartyStorage getPartyNow(ServerPlayer player) {
        return PlayerPartyStorage.of(player);
    }
}
