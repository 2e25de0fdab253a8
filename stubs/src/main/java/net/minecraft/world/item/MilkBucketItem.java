/* Stand-in for Minecraft's MilkBucketItem: a kind of item the tower's weight table tells apart. */
package net.minecraft.world.item;

public class MilkBucketItem extends Item {
    public MilkBucketItem(Properties properties) {
        super(properties);
    }
}
