/* Stand-in for Minecraft's BlockTags: the block tags the mods name. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Holds only two of Minecraft's many block tags.
 */
public final class BlockTags {
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> INCORRECT_FOR_STONE_TOOL = create("incorrect_for_stone_tool");

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }

    private BlockTags() {
    }
}
