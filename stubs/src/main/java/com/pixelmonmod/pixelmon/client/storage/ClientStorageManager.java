/* Stand-in for Pixelmon's ClientStorageManager: the client's copies of its party and PC (30 boxes), empty until filled. */
package com.pixelmonmod.pixelmon.client.storage;

import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;

public final class ClientStorageManager {
    private static final PlayerPartyStorage PARTY = new PlayerPartyStorage();
    private static final PCStorage PC = new PCStorage(30);

    private ClientStorageManager() {
    }

    public static PlayerPartyStorage party() {
        return PARTY;
    }

    /** The PC the client last opened. */
    public static PCStorage openPC() {
        return PC;
    }
}
