/* Stand-in for Minecraft's Slot: one slot of a container, by its index. */
package net.minecraft.world.inventory;

public class Slot {
    public final int index;

    public Slot(int index) {
        this.index = index;
    }
}
