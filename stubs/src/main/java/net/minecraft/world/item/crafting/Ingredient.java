/* Stand-in for Minecraft's Ingredient: the items that fit a recipe slot (or repair a tool). */
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record Ingredient(List<ItemLike> items) {
    public static Ingredient of(ItemLike... items) {
        return new Ingredient(List.of(items));
    }

    public boolean test(ItemStack stack) {
        for (ItemLike item : items) {
            if (stack.getItem() == item.asItem()) return true;
        }
        return false;
    }
}
