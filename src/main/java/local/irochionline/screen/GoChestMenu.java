/*
 * Builds a six-row chest menu whose 54 container slots are locked. Each is replaced by a slot at
 * the same place that refuses placing and taking, and clicks, drags and pick-all on them are
 * blocked. Shift-clicks move stacks only between the main inventory and the hotbar.
 */
package local.irochionline.screen;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class GoChestMenu extends ChestMenu {
    public GoChestMenu(int id, Inventory inventory) {
        super(MenuType.GENERIC_9x6, id, inventory, new SimpleContainer(54), 6);
        for (int i = 0; i < 54; i++) {
            Slot old = slots.get(i);
            Slot locked = new Slot(old.container, old.getContainerSlot(), old.x, old.y) {
                @Override public boolean mayPlace(ItemStack stack) { return false; }
                @Override public boolean mayPickup(Player player) { return false; }
            };
            // slots.set skips the index assignment that adding a slot does, so it is set by hand
            // because the index checks below rely on it.
            locked.index = i; slots.set(i, locked);
        }
    }
    /**
     * Clicks on slots 0 to 53 do nothing, while negative ids and player slots get the default
     * handling.
     */
    @Override public void clicked(int slot, int button, ClickType type, Player player) { if (slot < 0 || slot >= 54) super.clicked(slot, button, type, player); }
    @Override public boolean canDragTo(Slot slot) { return slot.index >= 54; }
    @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return false; }
    @Override public ItemStack quickMoveStack(Player player, int index) {
        if (index < 54 || index >= 90) return ItemStack.EMPTY;
        Slot source = slots.get(index);
        if (!source.hasItem()) return ItemStack.EMPTY;
        ItemStack stored = source.getItem(), result = stored.copy();
        // Slots 54 to 80 are the main inventory and 81 to 89 the hotbar, so index 60 moves into 81
        // to 89 and index 85 into 54 to 80.
        if (!moveItemStackTo(stored, index < 81 ? 81 : 54, index < 81 ? 90 : 81, false)) return ItemStack.EMPTY;
        if (stored.isEmpty()) source.setByPlayer(ItemStack.EMPTY); else source.setChanged();
        source.onTake(player, stored); return result;
    }
}
