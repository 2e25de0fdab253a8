/*
 * Stand-in for Minecraft's CommandSuggestions: the command help under the chat input. The host's
 * server lists no command syntax, so its usage lines stay empty; they run full width along the
 * screen's bottom as the input is typed.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public class CommandSuggestions {
    private final Minecraft minecraft;
    private final Screen screen;
    private final EditBox input;
    private final Font font;
    private final int fillColor;
    private final List<String> commandUsage = new ArrayList<>();
    private int commandUsagePosition;
    private int commandUsageWidth;

    public CommandSuggestions(Minecraft minecraft, Screen screen, EditBox input, Font font, boolean commandsOnly,
            boolean onlyShowIfCursorPastError, int lineStartOffset, int suggestionLineLimit, boolean anchorToBottom, int fillColor) {
        this.minecraft = minecraft;
        this.screen = screen;
        this.input = input;
        this.font = font;
        this.fillColor = fillColor;
    }

    public void updateCommandInfo() {
        commandUsage.clear();
        updateUsageInfo();
    }

    private void updateUsageInfo() {
        commandUsagePosition = 0;
        commandUsageWidth = screen.width;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        for (int index = 0; index < commandUsage.size(); index++) {
            int y = screen.height - 14 - 12 * (commandUsage.size() - index);
            graphics.fill(commandUsagePosition - 1, y, commandUsagePosition + commandUsageWidth + 1, y + 12, fillColor);
            graphics.drawString(font, commandUsage.get(index), commandUsagePosition, y + 2, -1);
        }
    }
}
