/* Stand-in for Pixelmon's BoxListScreen: a screen listing the boxes of a PC screen's storage; the slot cursor stays the PC's. */
package com.pixelmonmod.pixelmon.client.gui.pc;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class BoxListScreen extends Screen {
    protected final PCScreen pcScreen;

    protected BoxListScreen(PCScreen pcScreen) {
        super(Component.literal("Boxes"));
        this.pcScreen = pcScreen;
    }

    public void drawCursor(GuiGraphics graphics, int mouseX, int mouseY) {
        pcScreen.drawCursor(graphics, mouseX, mouseY);
    }
}
