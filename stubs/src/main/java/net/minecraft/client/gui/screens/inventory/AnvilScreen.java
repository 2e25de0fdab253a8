/*
 * Stand-in for Minecraft's AnvilScreen: while the repair costs levels and has a result, the cost line at the window's
 * right, green, or red when the result slot refuses the player's pickup; from 40 levels on it is too expensive but in creative.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
    public AnvilScreen(AnvilMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        int cost = menu.getCost();
        if (cost <= 0) {
            return;
        }
        boolean expensive = cost >= 40 && !minecraft.player.hasInfiniteMaterials();
        if (!expensive && !menu.getSlot(2).hasItem()) {
            return;
        }
        Component line = expensive ? Component.translatable("container.repair.expensive") : Component.translatable("container.repair.cost", cost);
        int colour = expensive || !menu.getSlot(2).mayPickup(minecraft.player) ? 0xFF6060 : 0x80FF20;
        int x = imageWidth - 8 - font.width(line) - 2;
        graphics.fill(x - 2, 67, imageWidth - 8, 79, 0x4F000000);
        graphics.drawString(font, line, x, 69, colour, true);
    }
}
