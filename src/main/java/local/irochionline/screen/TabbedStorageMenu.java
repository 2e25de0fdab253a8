/*
 * Builds a six-row chest menu over a fresh 54-slot container, then swaps each of its 90 slots for
 * a copy placed at TabbedScreen.storageCell(i), shifted by 9 on both axes.
 */
package local.irochionline.screen;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

public final class TabbedStorageMenu extends ChestMenu {
    static volatile int capacity = 54;

    static Slot slot(Slot source, int index, int x, int y) {
        Slot visible = new Slot(source.container, source.getContainerSlot(), x, y) {
            // Container slots at or above the shared capacity are hidden, while player-inventory
            // slots (index 54 and up) keep the default behaviour.
            @Override public boolean isActive() { return (index >= 54 || index < capacity) && super.isActive(); }
        };
        visible.index = index; return visible;
    }

    public TabbedStorageMenu(int id, Inventory inventory) {
        super(MenuType.GENERIC_9x6, id, inventory, new SimpleContainer(54), 6);
        for (int i = 0; i < 90; i++) {
            Slot source = slots.get(i); float[] cell = TabbedScreen.storageCell(i);
            slots.set(i, slot(source, i, Math.round(cell[0] + 9), Math.round(cell[1] + 9)));
        }
    }
}
