/*
 * Rebuilds a 9x6 chest menu over an empty 54-slot container, swapping each of its 90 slots for one
 * placed on the trade screen layout, with rights tied to view.ownStart().
 */
package local.irochionline.screen;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Client trade menu: moves the slots to the trade screen layout; only the player's own offer slots and
 *  inventory can take or give items. */
public final class PlayerTradeClientMenu extends ChestMenu {
    public PlayerTradeClientMenu(int id, Inventory inventory, PlayerTradeView view) {
        super(MenuType.GENERIC_9x6, id, inventory, new SimpleContainer(54), 6);
        // ChestMenu orders slots as container 0-53, main inventory 54-80, then hotbar 81-89.
        for (int i = 0; i < 90; i++) {
            var old = slots.get(i);
            int x = -1000, y = -1000;
            // Container slots 9-44 form two 18-slot grids, 6 columns by 3 rows; the one starting
            // at ownStart goes left. For example, i=30 with ownStart 27 gives n=3, x=166, y=112.
            // Slots 0-8 and 45-53 stay at -1000, off screen.
            if (i >= 9 && i < 45) { int n = i >= 27 ? i - 27 : i - 9;
                x = (i >= view.ownStart() && i < view.ownStart() + 18 ? 28 : 518) + n % 6 * 46;
                y = 112 + n / 6 * 46; }
            else if (i >= 54) { int n = i - 54; x = 182 + n % 9 * 50; y = n < 27 ? 420 + n / 9 * 47 : 571; }
            boolean editable = i >= 54 || i >= view.ownStart() && i < view.ownStart() + 18;
            var slot = new Slot(old.container, old.getContainerSlot(), x + 14, y + 14) {
                @Override public boolean mayPlace(ItemStack stack) { return editable; }
                @Override public boolean mayPickup(Player player) { return editable; }
            };
            // Keeps the replacement at its original menu index so slot numbers still line up.
            slot.index = i;
            slots.set(i, slot);
        }
    }
}
