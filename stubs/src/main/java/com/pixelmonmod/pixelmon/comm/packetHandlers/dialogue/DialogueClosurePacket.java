/* Stand-in for Pixelmon's DialogueClosurePacket: the player left the dialogue. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class DialogueClosurePacket extends PixelmonPacket {
}
