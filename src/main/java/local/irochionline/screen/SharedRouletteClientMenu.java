/*
 * Subclasses the casino client menu without adding behavior, passing the container id and
 * inventory straight through.
 */
package local.irochionline.screen;

import net.minecraft.world.entity.player.Inventory;

public final class SharedRouletteClientMenu extends CasinoClientMenu {
    public SharedRouletteClientMenu(int containerId, Inventory inventory) {
        super(containerId, inventory);
    }
}
