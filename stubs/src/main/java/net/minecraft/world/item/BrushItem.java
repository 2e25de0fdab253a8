/* Stand-in for Minecraft's BrushItem: a kind of item the tower's weight table tells apart. */
package net.minecraft.world.item;

public class BrushItem extends Item {
    public BrushItem(Properties properties) {
        super(properties);
    }
}
