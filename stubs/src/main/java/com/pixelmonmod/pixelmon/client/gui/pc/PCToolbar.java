/* Stand-in for Pixelmon's PCToolbar: a column of buttons beside the PC, the ones its host allows; Search shows whether a search is on. */
package com.pixelmonmod.pixelmon.client.gui.pc;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class PCToolbar {
    public enum ToolbarButtons {
        BoxList,
        Sort,
        Search
    }

    private static final int SIZE = 20;

    private final PCToolbarHost host;
    private final List<ToolbarButtons> buttons;
    private int x;
    private int y;
    private boolean searching;

    public PCToolbar(PCToolbarHost host, ToolbarButtons... allowed) {
        this.host = host;
        this.buttons = List.of(allowed);
    }

    public void place(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void render(GuiGraphics graphics) {
        for (int i = 0; i < buttons.size(); i++) {
            boolean on = buttons.get(i) == ToolbarButtons.Search && searching;
            graphics.fill(x, y + i * (SIZE + 2), x + SIZE, y + i * (SIZE + 2) + SIZE, on ? 0xFF5A8F3C : 0xFF404040);
            graphics.drawString(Minecraft.getInstance().font, buttons.get(i).name().substring(0, 1), x + 7, y + i * (SIZE + 2) + 6, 0xFFFFFFFF);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY) {
        int row = (int) Math.floor((mouseY - y) / (SIZE + 2));
        if (mouseX < x || mouseX >= x + SIZE || mouseY < y || row >= buttons.size()) {
            return false;
        }
        host.toolbarPressed(buttons.get(row));
        return true;
    }
}
