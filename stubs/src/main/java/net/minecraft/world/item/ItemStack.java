/* Stand-in for Minecraft's ItemStack: a stack of items; no member of it is called yet. */
package net.minecraft.world.item;

public class ItemStack {
}
