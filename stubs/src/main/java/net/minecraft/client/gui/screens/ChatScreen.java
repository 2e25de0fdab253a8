/* Stand-in for Minecraft's ChatScreen: the chat input; enter sends the line. */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    protected String input;

    public ChatScreen(String initial) {
        super(Component.literal("Chat screen"));
        this.input = initial;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        input += character;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257) {
            if (!input.isBlank()) {
                if (input.startsWith("/")) {
                    minecraft.player.connection.sendCommand(input.substring(1));
                } else {
                    minecraft.player.connection.sendChat(input);
                }
            }
            minecraft.setScreen(null);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
