/* Stand-in for Pixelmon's BattleTaskPacket: a step of the battle the client queues and processes in order. */
package com.pixelmonmod.pixelmon.battles.tasks;

import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public abstract class BattleTaskPacket extends PixelmonPacket {
    /** Does the step on the client's battle; true when it is done. */
    public abstract boolean process(ClientBattleManager manager);

    /** The client queues the step on its battle. */
    @Override
    public void handleClient() {
        ClientProxy.battleManager.addBattleMessage(this);
    }
}
