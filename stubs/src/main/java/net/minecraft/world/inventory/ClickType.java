/* Stand-in for Minecraft's ClickType: how a slot of a container screen is clicked. */
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
