/* Stand-in for Minecraft's BlockState: a block's state; every block but air has the whole cube as its shape. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private static final VoxelShape CUBE = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private static final VoxelShape NONE = new VoxelShape(null);

    private final Block block;
    private final boolean blocksMotion;

    public BlockState(Block block, boolean blocksMotion) {
        this.block = block;
        this.blocksMotion = blocksMotion;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean blocksMotion() {
        return blocksMotion;
    }

    public FluidState getFluidState() {
        return FluidState.EMPTY;
    }

    /** The host's blocks have no block entities. */
    public boolean hasBlockEntity() {
        return false;
    }

    public RenderShape getRenderShape() {
        return block.getRenderShape(this);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return isAir() ? NONE : CUBE;
    }

    /** The seed of the random model variants at a position. */
    public long getSeed(BlockPos pos) {
        return (pos.getX() * 3129871L) ^ (pos.getZ() * 116129781L) ^ pos.getY();
    }
}
