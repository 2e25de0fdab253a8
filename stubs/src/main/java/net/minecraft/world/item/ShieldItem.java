/* Stand-in for Minecraft's ShieldItem: a kind of item the tower's weight table tells apart. */
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
