/* Stand-in for Minecraft's CreativeModeInventoryScreen: the player's inventory menu, its own slot clicks as the container screen's. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public CreativeModeInventoryScreen() {
        super(Minecraft.getInstance().player.inventoryMenu, Minecraft.getInstance().player.getInventory(), Component.literal("Creative"));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        super.slotClicked(slot, slotId, button, type);
    }
}
