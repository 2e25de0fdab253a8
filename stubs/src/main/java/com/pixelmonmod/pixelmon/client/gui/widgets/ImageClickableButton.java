/* Stand-in for Pixelmon's ImageClickableButton: a button drawn as an image with its label, running an action when clicked. */
package com.pixelmonmod.pixelmon.client.gui.widgets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ImageClickableButton extends AbstractWidget {
    private final ResourceLocation image;
    private final Runnable onPress;

    public ImageClickableButton(int x, int y, int width, int height, Component message, ResourceLocation image, Runnable onPress) {
        super(x, y, width, height, message);
        this.image = image;
        this.onPress = onPress;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress.run();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(image, getX(), getY(), 0, 0, width, height, width, height);
        String label = message.getString();
        graphics.drawString(Minecraft.getInstance().font, label,
                getX() + (width - Minecraft.getInstance().font.width(label)) / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
    }
}
