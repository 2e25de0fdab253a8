/* Stand-in for Minecraft's BlockItem: the item that places a block; its name and tooltip are the block's. */
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Unlike Minecraft's BlockItem, it defines no placing of its block when used.
 */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        block.appendHoverText(stack, context, tooltip, flag);
    }
}
