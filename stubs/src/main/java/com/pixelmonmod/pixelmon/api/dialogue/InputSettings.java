/* Stand-in for Pixelmon's InputSettings: what an input dialogue shows. */
package com.pixelmonmod.pixelmon.api.dialogue;

import net.minecraft.network.chat.Component;

public record InputSettings(Component title, Component description, boolean showInput, DialogueButton[] buttons) {
}
