/*
 * Stand-in for Minecraft's MenuScreens: opens the screen registered for a menu type (the chests', the enchanting
 * table's and the anvil's): the type makes the client's menu, which is the player's open one while its screen shows;
 * the host registers none for the other types, so it tells so.
 */
package net.minecraft.client.gui.screens;

import java.util.Map;

import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    /** A screen of a menu. */
    private interface ScreenConstructor<M extends AbstractContainerMenu> {
        AbstractContainerScreen<M> create(M menu, Inventory inventory, Component title);
    }

    private static final Map<MenuType<?>, ScreenConstructor<?>> SCREENS = Map.of(
            MenuType.ENCHANTMENT, (ScreenConstructor<EnchantmentMenu>) EnchantmentScreen::new,
            MenuType.ANVIL, (ScreenConstructor<AnvilMenu>) AnvilScreen::new,
            MenuType.GENERIC_9x1, (ScreenConstructor<ChestMenu>) ContainerScreen::new,
            MenuType.GENERIC_9x2, (ScreenConstructor<ChestMenu>) ContainerScreen::new,
            MenuType.GENERIC_9x3, (ScreenConstructor<ChestMenu>) ContainerScreen::new,
            MenuType.GENERIC_9x4, (ScreenConstructor<ChestMenu>) ContainerScreen::new,
            MenuType.GENERIC_9x5, (ScreenConstructor<ChestMenu>) ContainerScreen::new,
            MenuType.GENERIC_9x6, (ScreenConstructor<ChestMenu>) ContainerScreen::new);

    private MenuScreens() {
    }

    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> void create(MenuType<M> type, Minecraft minecraft, int containerId, Component title) {
        ScreenConstructor<M> screen = (ScreenConstructor<M>) SCREENS.get(type);
        if (screen == null) {
            Host.log("[host] no screen for menu type " + type + " (" + containerId + ", " + title.getString() + ")");
            return;
        }
        M menu = type.create(containerId, minecraft.player.getInventory());
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(screen.create(menu, minecraft.player.getInventory(), title));
    }
}
