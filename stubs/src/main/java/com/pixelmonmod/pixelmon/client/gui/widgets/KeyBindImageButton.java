/* Stand-in for Pixelmon's KeyBindImageButton: an image button with a tooltip shown while the pointer is over it. */
package com.pixelmonmod.pixelmon.client.gui.widgets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class KeyBindImageButton extends ImageClickableButton {
    private String tooltip = "";

    public KeyBindImageButton(int x, int y, int width, int height, ResourceLocation image, Runnable onPress) {
        super(x, y, width, height, Component.empty(), image, onPress);
    }

    public KeyBindImageButton setTooltip(String tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderWidget(graphics, mouseX, mouseY, partialTick);
        if (isMouseOver(mouseX, mouseY)) {
            graphics.drawString(Minecraft.getInstance().font, tooltip, mouseX + 8, mouseY - 12, 0xFFFFFFFF);
        }
    }
}
