/* Stand-in for Pixelmon's ItemRegistration: the Pixelmon items the code compares bag items with. */
package com.pixelmonmod.pixelmon.init.registry;

import com.pixelmonmod.pixelmon.items.ReviveItem;
import com.pixelmonmod.pixelmon.items.medicine.MedicineItem;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;

public final class ItemRegistration {
    public static final Holder<Item> REVIVE = Holder.direct(new ReviveItem("item.pixelmon.revive"));
    public static final Holder<Item> MAX_REVIVE = Holder.direct(new ReviveItem("item.pixelmon.max_revive"));
    public static final Holder<Item> REVIVAL_HERB = Holder.direct(new ReviveItem("item.pixelmon.revival_herb"));
    public static final Holder<Item> ETHER = Holder.direct(new MedicineItem("item.pixelmon.ether"));
    public static final Holder<Item> MAX_ETHER = Holder.direct(new MedicineItem("item.pixelmon.max_ether"));
    public static final Holder<Item> LEPPA_BERRY = Holder.direct(new MedicineItem("item.pixelmon.leppa_berry"));

    private ItemRegistration() {
    }
}
