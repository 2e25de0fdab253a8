/* Stand-in for Pixelmon's DialogueButton: a button of an input dialogue. */
package com.pixelmonmod.pixelmon.api.dialogue;

import net.minecraft.network.chat.Component;

public record DialogueButton(Component text) {
}
