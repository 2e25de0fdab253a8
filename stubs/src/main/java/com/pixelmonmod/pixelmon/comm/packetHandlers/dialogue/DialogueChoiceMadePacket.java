/* Stand-in for Pixelmon's DialogueChoiceMadePacket: the choice the player picked. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue;

import com.pixelmonmod.pixelmon.api.dialogue.Choice;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class DialogueChoiceMadePacket extends PixelmonPacket {
    public final Choice choice;

    public DialogueChoiceMadePacket(Choice choice) {
        this.choice = choice;
    }
}
