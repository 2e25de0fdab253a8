/*
 * Stand-in for Minecraft's InventoryMenu: the player's own menu (id 0) - crafting result and grid (0-4), armour
 * (5-8), inventory (9-35), hotbar (36-44) and offhand (45).
 */
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Numbers and places the slots as Minecraft's player menu does, but every slot is a plain Slot:
 * the result slot crafts nothing and the armour slots take any item.
 */
public class InventoryMenu extends AbstractContainerMenu {
    /** The texture atlas of block and item sprites. */
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");

    /** The crafting grid and its result slot. */
    private final SimpleContainer crafting = new SimpleContainer(5);

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        addSlot(new Slot(crafting, 0, 154, 28));
        for (int index = 0; index < 4; index++) {
            addSlot(new Slot(crafting, 1 + index, 98 + index % 2 * 18, 18 + index / 2 * 18));
        }
        for (int index = 0; index < 4; index++) {
            addSlot(new Slot(inventory, 39 - index, 8, 8 + index * 18));
        }
        for (int index = 0; index < 27; index++) {
            addSlot(new Slot(inventory, 9 + index, 8 + index % 9 * 18, 84 + index / 9 * 18));
        }
        for (int index = 0; index < 9; index++) {
            addSlot(new Slot(inventory, index, 8 + index * 18, 142));
        }
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    public SimpleContainer getCraftSlots() {
        return crafting;
    }

    /** Inventory and hotbar trade stacks; anything else goes to the inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        // Unlike Minecraft's, this never sends a piece of armour to its armour slot.
        boolean moved = index >= 9 && index < 36 ? moveItemStackTo(stack, 36, 45, false)
                : index >= 36 && index < 45 ? moveItemStackTo(stack, 9, 36, false) : moveItemStackTo(stack, 9, 45, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
