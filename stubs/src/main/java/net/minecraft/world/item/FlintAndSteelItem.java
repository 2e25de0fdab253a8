/* Stand-in for Minecraft's FlintAndSteelItem: a kind of item the tower's weight table tells apart. */
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) {
        super(properties);
    }
}
