/* Stand-in for Pixelmon's PowerHerbItem: the held item that skips a move's charge turn. */
package com.pixelmonmod.pixelmon.items.heldItems;

import net.minecraft.world.item.Item;

public class PowerHerbItem extends Item {
    public PowerHerbItem(String descriptionId) {
        super(descriptionId);
    }
}
