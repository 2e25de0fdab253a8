/* Stand-in for the Titans addon's ShopConfirmationMenu: the chest menu that asks to confirm a shard shop purchase. */
package dev.iamspin.titans.ui;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

public class ShopConfirmationMenu extends ChestMenu {
    public ShopConfirmationMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId, inventory, container, rows);
    }
}
