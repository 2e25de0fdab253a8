/* Stand-in for Pixelmon's StartBattleAnimationActionPacket: starts a battle-animation step on a client. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.battles;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class StartBattleAnimationActionPacket extends PixelmonPacket {
}
