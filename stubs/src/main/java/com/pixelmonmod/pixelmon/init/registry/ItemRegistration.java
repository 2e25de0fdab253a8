/* Stand-in for Pixelmon's ItemRegistration: Pixelmon's medicine items the code names, registered as pixelmon:<name> at Pixelmon's start. */
package com.pixelmonmod.pixelmon.init.registry;

import com.pixelmonmod.pixelmon.items.ReviveItem;
import com.pixelmonmod.pixelmon.items.medicine.MedicineItem;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemRegistration {
    public static final Holder<Item> REVIVE = register("revive", new ReviveItem("item.pixelmon.revive"));
    public static final Holder<Item> MAX_REVIVE = register("max_revive", new ReviveItem("item.pixelmon.max_revive"));
    public static final Holder<Item> REVIVAL_HERB = register("revival_herb", new ReviveItem("item.pixelmon.revival_herb"));
    public static final Holder<Item> ETHER = register("ether", new MedicineItem("item.pixelmon.ether"));
    public static final Holder<Item> MAX_ETHER = register("max_ether", new MedicineItem("item.pixelmon.max_ether"));
    public static final Holder<Item> LEPPA_BERRY = register("leppa_berry", new MedicineItem("item.pixelmon.leppa_berry"));
    public static final Holder<Item> POTION = register("potion", new MedicineItem("item.pixelmon.potion"));

    private ItemRegistration() {
    }

    /** Pixelmon's start registers these items: the class's first load puts each in the item registry. */
    public static void registerAll() {
    }

    private static Holder<Item> register(String name, Item item) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("pixelmon", name));
        return new Holder.Reference<>(key, BuiltInRegistries.ITEM.register(key, item));
    }
}
