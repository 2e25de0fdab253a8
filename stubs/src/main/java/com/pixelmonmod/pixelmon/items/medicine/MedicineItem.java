/* Stand-in for Pixelmon's MedicineItem: a bag item used on a Pokémon (potions, ethers, berries). */
package com.pixelmonmod.pixelmon.items.medicine;

import net.minecraft.world.item.Item;

public class MedicineItem extends Item {
    public MedicineItem(String descriptionId) {
        super(descriptionId);
    }
}
