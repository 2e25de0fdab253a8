/* Stand-in for Minecraft's EnchantmentScreen: three offer rows, each lit when the player's level reaches its cost. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.InventoryMenu;

/** Its menu is the player's inventory menu: the stand-in has no enchanting slots. */
public class EnchantmentScreen extends AbstractContainerScreen<InventoryMenu> {
    public final int[] costs;

    public EnchantmentScreen(int... costs) {
        super(Minecraft.getInstance().player.inventoryMenu, Minecraft.getInstance().player.getInventory(), Component.literal("Enchant"));
        this.costs = costs;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int level = minecraft.player.experienceLevel;
        for (int row = 0; row < costs.length; row++) {
            graphics.fill(60, 14 + row * 19, 168, 33 + row * 19, level >= costs[row] ? 0xFF8B8B8B : 0xFF5A5A5A);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int level = minecraft.player.experienceLevel;
        for (int row = 0; row < costs.length; row++) {
            graphics.drawString(font, String.valueOf(costs[row]), 160, 23 + row * 19,
                    level >= costs[row] ? 0x80FF20 : 0x407F10);
        }
    }
}
