/* Stand-in for Minecraft's BlockState. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean blocksMotion;

    public BlockState(Block block, boolean blocksMotion) {
        this.block = block;
        this.blocksMotion = blocksMotion;
    }

    public Block getBlock() {
        return block;
    }

    public boolean blocksMotion() {
        return blocksMotion;
    }

    public FluidState getFluidState() {
        return FluidState.EMPTY;
    }
}
