/* Stand-in for Minecraft's TridentItem: a kind of item the tower's weight table tells apart. */
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
