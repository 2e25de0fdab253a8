/* Stand-in for Pixelmon's DialogueNextActionPacket: the server's answer to a choice. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class DialogueNextActionPacket extends PixelmonPacket {
    public enum DialogueGuiAction {
        CONTINUE, NEW_DIALOGUES, INSERT_DIALOGUES, CLOSE
    }
}
