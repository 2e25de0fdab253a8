/* Stand-in for Minecraft's AbstractContainerScreen: draws its background, then the screen; slot clicks go to the game mode, logged. */
package net.minecraft.client.gui.screens.inventory;

import host.Host;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen extends Screen {
    protected AbstractContainerScreen(Component title) {
        super(title);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** The stack in the slot under the mouse; the stand-in lays out no slots, so the host puts it here. */
    public ItemStack hovered = ItemStack.EMPTY;

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    /** The hovered slot's tooltip, over the rest. */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!hovered.isEmpty()) {
            graphics.renderTooltip(font, hovered, mouseX, mouseY);
        }
    }

    /** The stand-in lays out no slots: every click is outside the window (slot -999). */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        slotClicked(null, -999, button, ClickType.PICKUP);
        return true;
    }

    /** The game mode's inventory click (slot -999 is outside the window: the carried stack drops). */
    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        Host.log("[host] slot " + slotId + " clicked: " + type + " " + button);
    }
}
