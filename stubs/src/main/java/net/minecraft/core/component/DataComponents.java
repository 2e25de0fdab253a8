/* Stand-in for Minecraft's DataComponents: the item component kinds. */
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

public class DataComponents {
    /**
     * These types carry no id or codecs and are not registered, unlike Minecraft, which registers
     * each under its name.
     */
    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> ENCHANTMENTS = new DataComponentType<>() {
    };
    public static final DataComponentType<net.minecraft.world.food.FoodProperties> FOOD = new DataComponentType<>() {
    };
    /** A potion's contents; the stand-in only tells whether a stack has one. */
    public static final DataComponentType<Object> POTION_CONTENTS = new DataComponentType<>() {
    };
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>() {
    };
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>() {
    };
    public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>() {
    };
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>() {
    };
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>() {
    };
}
