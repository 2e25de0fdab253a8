/* Stand-in for Pixelmon's RequestToggleFreeMoveInBattlePacket: the client asks to toggle free movement, naming the key it used. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.battles.rules;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class RequestToggleFreeMoveInBattlePacket extends PixelmonPacket {
    public final String key;

    public RequestToggleFreeMoveInBattlePacket(String key) {
        this.key = key;
    }
}
