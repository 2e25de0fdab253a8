/* Stand-in for Minecraft's Items: the vanilla items the mods name, two armour pieces for the host's wear and a shield, registered in BuiltInRegistries.ITEM under their ids. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Fields register their items in BuiltInRegistries.ITEM, in order, when Items first loads.
 */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item PAPER = register("paper");
    public static final Item LEAD = register("lead");
    public static final Item CHEST = register("chest");
    public static final Item CRAFTING_TABLE = register("crafting_table");
    public static final Item FURNACE = register("furnace");
    public static final Item COMPOSTER = register("composter");
    /**
     * Plain Item, unlike Minecraft's FishingRodItem, so instanceof checks fail; the sword and
     * block items are plain too.
     */
    public static final Item FISHING_ROD = register("fishing_rod");
    public static final Item COD = register("cod");
    public static final Item ELYTRA = register("elytra");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item NETHERITE_SWORD = register("netherite_sword");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying");
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new ArmorItem(ArmorMaterials.DIAMOND, new Item.Properties()));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(ArmorMaterials.IRON, new Item.Properties()));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties()));

    private Items() {
    }

    private static Item register(String name) {
        return BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)),
                new Item(new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)), item);
    }
}
