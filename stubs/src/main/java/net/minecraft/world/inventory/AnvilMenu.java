/* Stand-in for Minecraft's AnvilMenu: what the repair costs in levels, the menu's data value 0. */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    private int cost;

    public AnvilMenu(int containerId, Inventory inventory) {
        super(MenuType.ANVIL, containerId);
    }

    public int getCost() {
        return cost;
    }

    @Override
    public void setData(int id, int value) {
        if (id == 0) cost = value;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
