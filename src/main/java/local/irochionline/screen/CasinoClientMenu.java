/*
 * A 9x6 chest menu backed by its own new 54-slot container. Clicking, shift-moving, dragging and
 * pick-all are all overridden to do nothing, so the player cannot move items through this menu.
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

/** Client-only 6-row chest menu that ignores all slot interaction. */
public class CasinoClientMenu extends ChestMenu {
    public CasinoClientMenu(int containerId, Inventory inventory) {
        super(MenuType.GENERIC_9x6, containerId, inventory, new SimpleContainer(54), 6);
    }

    @Override public void clicked(int slotId, int button, ClickType type, Player player) {}
    /**
     * Returning EMPTY tells the shift-click loop that nothing moved, so it stops at once.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean canDragTo(Slot slot) { return false; }
    @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return false; }
}
