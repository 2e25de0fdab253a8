/* Stand-in for Pixelmon's ReviveItem: a bag item that brings a fainted Pokémon back. */
package com.pixelmonmod.pixelmon.items;

import net.minecraft.world.item.Item;

public class ReviveItem extends Item {
    public ReviveItem(String descriptionId) {
        super(descriptionId);
    }
}
