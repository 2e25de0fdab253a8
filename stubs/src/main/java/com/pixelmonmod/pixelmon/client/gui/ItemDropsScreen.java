/* Stand-in for Pixelmon's ItemDropsScreen: lists the items a boss dropped (ServerStorageDisplay.bossDrops); closed, the drops are done with. */
package com.pixelmonmod.pixelmon.client.gui;

import com.pixelmonmod.pixelmon.client.ServerStorageDisplay;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ItemDropsScreen extends Screen {
    public ItemDropsScreen() {
        super(Component.literal("Drops"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (ServerStorageDisplay.bossDrops == null) return;
        int y = height / 4;
        for (ItemStack drop : ServerStorageDisplay.bossDrops) {
            graphics.drawString(font, drop.getHoverName(), width / 2 - 40, y, 0xFFFFFF, true);
            y += 12;
        }
    }

    @Override
    public void onClose() {
        ServerStorageDisplay.bossDrops = null;
        super.onClose();
    }
}
