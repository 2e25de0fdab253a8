/*
 * Stand-in for Pixelmon's BoxListPCScreen: the PC's boxes as named cells on a 407 × 236 panel,
 * 6 to a row; a click on one shows that box on the PC, Escape goes back to it. Its mode button
 * cycles the PC's mode.
 */
package com.pixelmonmod.pixelmon.client.gui.pc;

import com.pixelmonmod.pixelmon.client.gui.widgets.KeyBindImageButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

public class BoxListPCScreen extends BoxListScreen {
    private static final int PANEL_W = 407;
    private static final int PANEL_H = 236;
    private static final int COLUMNS = 6;
    private static final int CELL_W = PANEL_W / COLUMNS;
    private static final int CELL_H = 24;

    private KeyBindImageButton modeCycleButton;
    private int left;
    private int top;

    public BoxListPCScreen(PCScreen pcScreen) {
        super(pcScreen);
    }

    @Override
    protected void init() {
        left = (width - PANEL_W) / 2;
        top = (height - PANEL_H) / 2;
        modeCycleButton = new KeyBindImageButton(left + PANEL_W + 4, top + PANEL_H - 20, 20, 20,
                ResourceLocation.fromNamespaceAndPath("pixelmon", "textures/gui/pc/button.png"), () -> {
            pcScreen.pcMode.cycle();
            updateModeCycleButton();
        });
        updateModeCycleButton();
    }

    protected void updateModeCycleButton() {
        modeCycleButton.setTooltip(pcScreen.pcMode.getName());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (int box = 0; box < pcScreen.storage.getBoxCount(); box++) {
            int x = left + box % COLUMNS * CELL_W;
            int y = top + box / COLUMNS * CELL_H;
            graphics.renderOutline(x, y, CELL_W - 2, CELL_H - 2, box == pcScreen.boxNumber ? 0xFFFFD24A : 0xFF606060);
            graphics.drawString(font, pcScreen.storage.getBox(box).getName(), x + 4, y + 7, 0xFFFFFFFF);
        }
        modeCycleButton.render(graphics, mouseX, mouseY, partialTick);
        drawCursor(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (modeCycleButton.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        int column = (int) Math.floor((mouseX - left) / CELL_W);
        int box = (int) Math.floor((mouseY - top) / CELL_H) * COLUMNS + column;
        if (button != 0 || mouseX < left || mouseY < top || column >= COLUMNS || box >= pcScreen.storage.getBoxCount()) {
            return false;
        }
        pcScreen.updateBox(box);
        minecraft.setScreen(pcScreen);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            minecraft.setScreen(pcScreen);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
