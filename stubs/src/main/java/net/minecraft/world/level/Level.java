/*
 * Stand-in for Minecraft's Level: one flat world (grass up to y 63, air above, blocks set by the
 * host on top), every chunk loaded, no block entities, no light data, and a game clock the host
 * advances.
 */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.client.model.data.ModelData;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(
            ResourceLocation.fromNamespaceAndPath("minecraft", "dimension"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    private static final int MIN_Y = -64, MAX_Y = 320, GROUND = 64;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> placed = new HashMap<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private long gameTime;

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tick() {
        gameTime++;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public int getMinBuildHeight() {
        return MIN_Y;
    }

    public int getMinSection() {
        return MIN_Y >> 4;
    }

    /** One past the highest section. */
    public int getMaxSection() {
        return MAX_Y >> 4;
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - getMinSection();
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return new LevelChunk(this, chunkX, chunkZ);
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    public ModelData getModelData(BlockPos pos) {
        return ModelData.EMPTY;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = placed.get(key(pos));
        if (state != null) {
            return state;
        }
        return (pos.getY() < GROUND ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        placed.put(key(pos), state);
        return true;
    }

    /** The y just above the highest block that blocks motion (leaves count, as in the game). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (getBlockState(cursor.set(x, y, z)).blocksMotion()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    /** The first block the ray meets, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        return BlockGetter.traverseBlocks(from, to, this,
                (level, at) -> level.getBlockState(at).getShape(level, at, CollisionContext.empty()).clip(from, to, at),
                level -> BlockHitResult.miss(to, new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z))));
    }

    private static long key(BlockPos pos) {
        return ((long) pos.getX() & 0x3FFFFFFL) << 38 | ((long) pos.getZ() & 0x3FFFFFFL) << 12 | (long) pos.getY() & 0xFFFL;
    }
}
