/* Stand-in for Minecraft's BlockState: a block's state with the values of its block's state properties; air has no shape, other blocks the one their block gives (the whole cube unless it says otherwise). */
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private static final VoxelShape NONE = new VoxelShape(null);

    private final Block block;
    private final boolean blocksMotion;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, boolean blocksMotion) {
        this(block, blocksMotion, Map.of());
    }

    public BlockState(Block block, boolean blocksMotion, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.blocksMotion = blocksMotion;
        this.values = values;
    }

    /** The value of a property of the block; fails for a property the block does not have. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    /** This state with the property set to the value. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, blocksMotion, changed);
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

    /** Water's is water; no other block holds a fluid. */
    public FluidState getFluidState() {
        return block == Blocks.WATER ? FluidState.WATER : FluidState.EMPTY;
    }

    /** The host's blocks have no block entities. */
    public boolean hasBlockEntity() {
        return false;
    }

    public RenderShape getRenderShape() {
        return block.getRenderShape(this);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return isAir() ? NONE : block.getShape(this, level, pos, context);
    }

    /** The shape that stops motion: the outline of a block that blocks motion, else none. */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return blocksMotion ? getShape(level, pos, CollisionContext.empty()) : NONE;
    }

    /** The seed of the random model variants at a position. */
    public long getSeed(BlockPos pos) {
        return (pos.getX() * 3129871L) ^ (pos.getZ() * 116129781L) ^ pos.getY();
    }

    /** The host's blocks are in no block tags. */
    public boolean is(net.minecraft.tags.TagKey<Block> tag) {
        return false;
    }

    /** Whether the collision shape fills the whole block. */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        VoxelShape shape = getCollisionShape(level, pos);
        if (shape.isEmpty()) {
            return false;
        }
        net.minecraft.world.phys.AABB box = shape.bounds();
        return box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1;
    }
}
