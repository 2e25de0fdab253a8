/*
 * Stand-in for Minecraft's AnvilMenu: two input slots and the result slot (2), what the repair costs in levels (the
 * menu's data value 0); the result may be taken while the player has the levels (any, in creative) and it costs some.
 */
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    private int cost;

    public AnvilMenu(int containerId, Inventory inventory) {
        super(MenuType.ANVIL, containerId);
        SimpleContainer inputs = new SimpleContainer(2);
        addSlot(new Slot(inputs, 0, 27, 47));
        addSlot(new Slot(inputs, 1, 76, 47));
        addSlot(new Slot(new SimpleContainer(1), 0, 134, 47) {
            @Override
            public boolean mayPickup(Player player) {
                return AnvilMenu.this.mayPickup(player, hasItem());
            }
        });
    }

    protected boolean mayPickup(Player player, boolean hasStack) {
        return (player.hasInfiniteMaterials() || player.experienceLevel >= cost) && cost > 0;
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
