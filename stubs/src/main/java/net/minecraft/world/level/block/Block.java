/* Stand-in for Minecraft's Block: a block type that either blocks motion or not, drawn as a model unless invisible. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    final boolean solid;
    final RenderShape shape;
    private final BlockState defaultState;

    public Block(boolean solid) {
        this(solid, RenderShape.MODEL);
    }

    public Block(boolean solid, RenderShape shape) {
        this.solid = solid;
        this.shape = shape;
        this.defaultState = new BlockState(this, solid);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public RenderShape getRenderShape(BlockState state) {
        return shape;
    }
}
