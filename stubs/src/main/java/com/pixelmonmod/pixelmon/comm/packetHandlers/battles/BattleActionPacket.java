/* Stand-in for Pixelmon's BattleActionPacket: the client's choice for a turn of the battle with this index. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.battles;

import com.pixelmonmod.pixelmon.api.battles.action.BattleAction;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class BattleActionPacket extends PixelmonPacket {
    public final int battleIndex;
    public final BattleAction action;

    public BattleActionPacket(int battleIndex, BattleAction action) {
        this.battleIndex = battleIndex;
        this.action = action;
    }
}
