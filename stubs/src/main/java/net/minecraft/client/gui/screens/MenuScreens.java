/* Stand-in for Minecraft's MenuScreens: opens the screen registered for a menu type; the host registers none, so it tells so. */
package net.minecraft.client.gui.screens;

import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private MenuScreens() {
    }

    public static void create(MenuType<?> type, Minecraft minecraft, int containerId, Component title) {
        Host.log("[host] no screen for menu type " + type + " (" + containerId + ", " + title.getString() + ")");
    }
}
