/* Stand-in for Pixelmon's DialogueFactory: builds an input dialogue on the server and sends it to a player. */
package com.pixelmonmod.pixelmon.api.dialogue;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class DialogueFactory {
    private Component title = Component.empty();
    private Component description = Component.empty();
    private boolean closeOnEscape;
    private boolean showInput = true;

    public static DialogueFactory builder() {
        return new DialogueFactory();
    }

    public DialogueFactory title(Component title) {
        this.title = title;
        return this;
    }

    public DialogueFactory description(Component description) {
        this.description = description;
        return this;
    }

    public DialogueFactory closeOnEscape() {
        this.closeOnEscape = true;
        return this;
    }

    public DialogueFactory hideInput() {
        this.showInput = false;
        return this;
    }

    /** Pixelmon's packet crosses to the player's client, which opens the input dialogue. */
    public void sendTo(ServerPlayer player) {
        Host.log("[net] S->C pixelmon dialogue input for " + player.getScoreboardName());
        Host.get().dialogueInput(new InputSettings(title, description, showInput, new DialogueButton[0]));
    }
}
