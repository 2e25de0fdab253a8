/* Stand-in for Pixelmon's DialogueNextActionPacket: the server's answer to a choice. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue;

import com.pixelmonmod.pixelmon.api.dialogue.Dialogue;
import com.pixelmonmod.pixelmon.client.gui.custom.dialogue.DialogueScreen;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DialogueNextActionPacket extends PixelmonPacket {
    public enum DialogueGuiAction {
        CONTINUE, NEW_DIALOGUES, INSERT_DIALOGUES, CLOSE
    }

    private DialogueGuiAction action;
    private List<Dialogue> newDialogues;

    public DialogueNextActionPacket(DialogueGuiAction action, List<Dialogue> newDialogues) {
        this.action = action;
        this.newDialogues = newDialogues;
    }

    /** Pixelmon's own dialogue screen takes the answer: the queue changes, or the screen closes. */
    public void handlePacket(IPayloadContext context) {
        switch (action) {
            case CLOSE -> Minecraft.getInstance().setScreen(null);
            case NEW_DIALOGUES -> DialogueScreen.setDialogues(new ArrayList<>(newDialogues));
            case INSERT_DIALOGUES -> DialogueScreen.insertDialogues(newDialogues);
            case CONTINUE -> {
            }
        }
    }
}
