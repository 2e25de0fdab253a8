/* Stand-in for Minecraft's Inventory: the selected hotbar slot. */
package net.minecraft.world.entity.player;

public class Inventory {
    public int selected;
}
