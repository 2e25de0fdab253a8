/* Stand-in for Minecraft's EnderpearlItem: a kind of item the tower's weight table tells apart. */
package net.minecraft.world.item;

public class EnderpearlItem extends Item {
    public EnderpearlItem(Properties properties) {
        super(properties);
    }
}
