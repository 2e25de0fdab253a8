/* Stand-in for Minecraft's Container: numbered item stacks that a menu's slots read and write. */
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** The contents changed; a plain container has nothing to tell. */
    default void setChanged() {
    }
}
