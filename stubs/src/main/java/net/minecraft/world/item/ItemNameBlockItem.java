/* Stand-in for Minecraft's ItemNameBlockItem: a block item named as an item (seeds and the like). */
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
