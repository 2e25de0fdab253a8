/* Stand-in for Pixelmon's RequestToggleFreeMoveInBattlePacket: the client asks to toggle free movement, naming the key it used. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.battles.rules;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

import net.minecraft.network.chat.Component;

public class RequestToggleFreeMoveInBattlePacket extends PixelmonPacket {
    public final Component key;

    public RequestToggleFreeMoveInBattlePacket(Component key) {
        this.key = key;
    }
}
