/* Stand-in for Pixelmon's DialogueScreen: the NPC dialogue screen over the shared dialogue queue. */
package com.pixelmonmod.pixelmon.client.gui.custom.dialogue;

import com.pixelmonmod.pixelmon.api.dialogue.Dialogue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class DialogueScreen extends Screen {
    private static List<Dialogue> dialogues = new ArrayList<>();

    public DialogueScreen() {
        super(Component.literal(""));
    }

    public static void removeImmediateDialogue() {
        if (!dialogues.isEmpty()) {
            dialogues.remove(0);
        }
    }

    public static void setDialogues(List<Dialogue> next) {
        dialogues = next;
    }

    /** The new dialogues come next, before the rest of the queue. */
    public static void insertDialogues(List<Dialogue> next) {
        dialogues.addAll(0, next);
    }
}
