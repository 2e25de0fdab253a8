/* Stand-in for Minecraft's EnchantmentMenu: the enchanting table's three offers, each the level it asks (0: none), kept as the menu's data values 0-2. */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class EnchantmentMenu extends AbstractContainerMenu {
    public final int[] costs = new int[3];

    public EnchantmentMenu(int containerId, Inventory inventory) {
        super(MenuType.ENCHANTMENT, containerId);
    }

    @Override
    public void setData(int id, int value) {
        if (id >= 0 && id < costs.length) costs[id] = value;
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
