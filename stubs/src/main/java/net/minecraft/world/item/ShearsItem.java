/* Stand-in for Minecraft's ShearsItem: a kind of item the tower's weight table tells apart. */
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }
}
