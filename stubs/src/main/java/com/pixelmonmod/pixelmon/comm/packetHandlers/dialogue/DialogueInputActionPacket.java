/* Stand-in for Pixelmon's DialogueInputActionPacket: the button pressed and the text typed in an input dialogue. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue;

import com.pixelmonmod.pixelmon.api.dialogue.DialogueButton;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

public class DialogueInputActionPacket extends PixelmonPacket {
    public final DialogueButton button;
    public final String input;

    public DialogueInputActionPacket(DialogueButton button, String input) {
        this.button = button;
        this.input = input;
    }
}
