/* Stand-in for Minecraft's MaceItem: a kind of item the tower's weight table tells apart. */
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
