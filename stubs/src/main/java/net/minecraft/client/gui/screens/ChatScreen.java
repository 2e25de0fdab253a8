/*
 * Stand-in for Minecraft's ChatScreen: the chat input along the screen's bottom, with the command
 * help above it; enter sends the line (a command when it starts with "/") and closes the screen.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class ChatScreen extends Screen {
    protected EditBox input;
    CommandSuggestions commandSuggestions;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.literal("Chat screen"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(minecraft.fontFilterFishy, 4, height - 12, width - 4, 12, Component.literal("Chat"));
        input.setMaxLength(256);
        input.setBordered(false);
        input.setValue(initial);
        input.setResponder(text -> commandSuggestions.updateCommandInfo());
        input.setFocused(true);
        commandSuggestions = new CommandSuggestions(minecraft, this, input, font, false, false, 1, 10, true, 0xD0000000);
        commandSuggestions.updateCommandInfo();
    }

    /** The value as it is sent: without the spaces around it. */
    public String normalizeChatMessage(String text) {
        // Minecraft also collapses inner runs of whitespace to one space and cuts the text to the
        // chat length limit; this stub only strips the ends.
        return text.strip();
    }

    public void handleChatInput(String text, boolean addToHistory) {
        text = normalizeChatMessage(text);
        if (text.isEmpty()) {
            return;
        }
        if (addToHistory) {
            minecraft.gui.getChat().addRecentChat(text);
        }
        if (text.startsWith("/")) {
            minecraft.player.connection.sendCommand(text.substring(1));
        } else {
            minecraft.player.connection.sendChat(text);
        }
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        return input.charTyped(character, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            handleChatInput(input.getValue(), true);
            minecraft.setScreen(null);
            return true;
        }
        // The up and down keys do not move through the sent history here, and page up and page
        // down do not scroll the chat, as they do in Minecraft.
        return input.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (minecraft.gui.getChat().handleChatQueueClicked(mouseX, mouseY)) {
            return true;
        }
        return input.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch scrolls one line here; Minecraft scrolls seven unless shift is held.
        minecraft.gui.getChat().scrollChat((int) Math.signum(scrollY));
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        input.render(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        commandSuggestions.render(graphics, mouseX, mouseY);
    }

    @Override
    public void removed() {
        minecraft.gui.getChat().resetChatScroll();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
