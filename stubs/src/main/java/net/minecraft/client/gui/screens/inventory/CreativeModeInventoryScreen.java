/*
 * Stand-in for Minecraft's CreativeModeInventoryScreen: the player's inventory menu, its own slot clicks as the container
 * screen's, and the selected creative tab, rebuilt when the screen opens: its title, then its items nine to a row;
 * the item under the mouse is the hovered one.
 */
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private static CreativeModeTab selectedTab;

    public CreativeModeInventoryScreen() {
        super(Minecraft.getInstance().player.inventoryMenu, Minecraft.getInstance().player.getInventory(), Component.literal("Creative"));
    }

    public static void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
    }

    @Override
    protected void init() {
        super.init();
        if (selectedTab == null) {
            selectedTab = BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.FUNCTIONAL_BLOCKS.location());
        }
        CreativeModeTabs.tryRebuildTabContents(true, minecraft.level.registryAccess());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.drawString(font, selectedTab.getDisplayName(), leftPos + 8, topPos - 12, 0xFFFFFFFF, false);
        List<ItemStack> items = selectedTab.getDisplayItems();
        for (int i = 0; i < items.size(); i++) {
            int x = 9 + i % 9 * 18, y = 18 + i / 9 * 18;
            graphics.renderItem(items.get(i), leftPos + x, topPos + y);
            if (isHovering(x, y, 16, 16, mouseX, mouseY)) {
                hovered = items.get(i);
            }
        }
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        super.slotClicked(slot, slotId, button, type);
    }
}
