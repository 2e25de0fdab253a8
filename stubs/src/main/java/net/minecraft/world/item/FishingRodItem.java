/* Stand-in for Minecraft's FishingRodItem: a kind of item the tower's weight table tells apart. */
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }
}
