/* Stand-in for Pixelmon's DialogueInputScreen: an NPC prompt with buttons and maybe a text field. */
package com.pixelmonmod.pixelmon.client.gui.custom.dialogue;

import com.pixelmonmod.pixelmon.api.dialogue.InputSettings;

import net.minecraft.client.gui.screens.Screen;

public class DialogueInputScreen extends Screen {
    private final InputSettings settings;

    public DialogueInputScreen(InputSettings settings) {
        super(settings.title());
        this.settings = settings;
    }
}
