/* Stand-in for Pixelmon's ItemData: an item in the battle bag (the stack holds how many). */
package com.pixelmonmod.pixelmon.items;

import net.minecraft.world.item.ItemStack;

public record ItemData(ItemStack itemStack) {
}
