/* Stand-in for Pixelmon's ClientProxy: the client's battle manager. */
package com.pixelmonmod.pixelmon.client;

import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;

public final class ClientProxy {
    public static ClientBattleManager battleManager = new ClientBattleManager();

    private ClientProxy() {
    }
}
