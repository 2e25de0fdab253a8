/*
 * Defines a horizontally facing easel block that turns toward the player when placed. Its outline
 * is thinner than a full block and pushed against the side it faces. A static check tells whether
 * a placed state can hold a picture of a given size.
 */
package local.irochionline.paint;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class EaselBlock extends HorizontalDirectionalBlock {

    /**
     * Returned by codec(); built from the properties-only constructor.
     */
    public static final MapCodec<EaselBlock> CODEC = simpleCodec(EaselBlock::new);

    /** Largest picture side an easel can hold. */
    public static final int MAX_SIDE = 2;
    public static final double LIFT = 0.5;

    /**
     * Sixteenths of a block: full height, 14 wide and 12 deep, pushed against the facing side,
     * e.g. NORTH spans z 0 to 12.
     */
    private static final VoxelShape NORTH = box(1, 0, 0, 15, 16, 12);
    private static final VoxelShape SOUTH = box(1, 0, 4, 15, 16, 16);
    private static final VoxelShape WEST = box(0, 0, 1, 12, 16, 15);
    private static final VoxelShape EAST = box(4, 0, 1, 16, 16, 15);

    public EaselBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<EaselBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Face the player
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
            // FACING only takes horizontal values, so only NORTH reaches the default.
            default -> NORTH;
        };
    }

    /** Whether the state is an easel facing {@code facing} that can hold a picture of the given size. */
    public static boolean holds(BlockState state, Direction facing, int width, int height) {
        // The block check comes first, so FACING is never read from another block; the size limit
        // is inclusive, so 2 by 2 fits and 3 by 1 does not.
        return state.getBlock() instanceof EaselBlock
            && state.getValue(FACING) == facing
            && width <= MAX_SIDE && height <= MAX_SIDE;
    }
}
