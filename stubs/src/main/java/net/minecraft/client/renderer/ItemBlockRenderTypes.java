/* Stand-in for Minecraft's ItemBlockRenderTypes: the block layer each block and fluid is drawn in. */
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class ItemBlockRenderTypes {
    /** The host's blocks are all opaque. */
    public static RenderType getChunkRenderType(BlockState state) {
        return RenderType.solid();
    }

    /** Fluids see through, as water does. */
    public static RenderType getRenderLayer(FluidState fluid) {
        return RenderType.translucent();
    }
}
