/* Stand-in for Minecraft's CreativeModeInventoryScreen: its own slot clicks, as the container screen's. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public class CreativeModeInventoryScreen extends AbstractContainerScreen {
    public CreativeModeInventoryScreen() {
        super(Component.literal("Creative"));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        super.slotClicked(slot, slotId, button, type);
    }
}
