/* Stand-in for Minecraft's Block: a block type that either blocks motion or not, drawn as a model unless invisible; built from properties, with the state properties its subclass declares. */
package net.minecraft.world.level.block;

import java.util.List;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);

    final boolean solid;
    final RenderShape shape;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(boolean solid) {
        this(solid, RenderShape.MODEL);
    }

    public Block(boolean solid, RenderShape shape) {
        this(BlockBehaviour.Properties.of(), solid, shape);
    }

    public Block(BlockBehaviour.Properties properties) {
        this(properties, properties.hasCollision, RenderShape.MODEL);
    }

    private Block(BlockBehaviour.Properties properties, boolean solid, RenderShape shape) {
        super(properties);
        this.solid = solid;
        this.shape = shape;
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(values -> new BlockState(this, solid, values));
        this.defaultState = stateDefinition.any();
    }

    /** A shape from two corners in sixteenths of a block. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(new AABB(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** Declares the block's state properties; a plain block has none. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public RenderShape getRenderShape(BlockState state) {
        return shape;
    }

    /** Adds the block's lines to its item's tooltip; a plain block adds none. */
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }
}
