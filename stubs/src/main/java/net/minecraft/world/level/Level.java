/*
 * Stand-in for Minecraft's Level: one flat world (grass up to y 63, air above, blocks set by the
 * host on top), every chunk loaded, no block entities, no light data, no fluids, a game clock the host
 * advances, the entities added to it fresh, its game rules, and no game event listeners; particles show on
 * a client level only.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.model.data.ModelData;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(
            ResourceLocation.fromNamespaceAndPath("minecraft", "dimension"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    private static final int MIN_Y = -64, MAX_Y = 320, GROUND = 64;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final GameRules gameRules = new GameRules();
    private final List<Entity> entities = new ArrayList<>();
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

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Adds the entity to the level's own list, fresh (not loaded from disk), unless an EntityJoinLevelEvent listener cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this, false)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /** An entity saved with its chunk joins the level again as the chunk loads (loaded from disk), unless an EntityJoinLevelEvent listener cancels it. */
    public boolean addLoadedEntity(Entity entity) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this, true)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Entity entity : entities) {
            if (entity instanceof Player player && player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The level's entities but the one left out whose boxes meet the box and pass the filter. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            // A removed entity has left the level: lookups no longer find it.
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** Whether no block's collision shape meets the box. */
    public boolean noBlockCollision(Entity entity, AABB box) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    var shape = getBlockState(cursor.set(x, y, z)).getCollisionShape(this, cursor);
                    if (!shape.isEmpty() && shape.bounds().move(x, y, z).intersects(box)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean noCollision(Entity entity) {
        return noBlockCollision(entity, entity.getBoundingBox());
    }

    public boolean noCollision(Entity entity, AABB box) {
        return noBlockCollision(entity, box);
    }

    /**
     * A blast of the radius at the point, caused by the source: unless ExplosionEvent.Start is cancelled, each living entity
     * within twice the radius is hurt the more the nearer it stands (the game's formula, nothing blocking the blast)
     * and pushed away; the host's blasts break no blocks.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius) {
        Explosion explosion = new Explosion(new Vec3(x, y, z), source instanceof net.minecraft.world.entity.LivingEntity living ? living : null);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ExplosionEvent.Start(this, explosion)).isCanceled()) {
            return explosion;
        }
        for (Entity entity : getEntities(source, new AABB(x, y, z, x, y, z).inflate(radius * 2), Entity::isAlive)) {
            double distance = Math.sqrt(entity.distanceToSqr(explosion.center())) / (radius * 2);
            if (distance <= 1 && entity instanceof net.minecraft.world.entity.LivingEntity living) {
                double impact = 1 - distance;
                living.hurt(damageSources().explosion(source, source), (float) ((impact * impact + impact) / 2 * 7 * radius * 2 + 1));
                living.setDeltaMovement(living.getDeltaMovement().add(living.position().subtract(explosion.center()).normalize().scale(impact)));
            }
        }
        return explosion;
    }

    /** The host's levels have no game event listeners, so the event reaches no one. */
    public void gameEvent(Entity entity, GameEvent event, Vec3 position) {
    }

    /** A particle shows on a client level only; this level shows none. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }


    /** The level's entity with this network id, or null. */
    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    /** The level's entities of the class whose boxes meet the box. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** The level's players. */
    public List<? extends Player> players() {
        List<Player> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.isRemoved()) {
                found.add(player);
            }
        }
        return found;
    }

    /** The server that runs the level; a client level has none. */
    public net.minecraft.server.MinecraftServer getServer() {
        return null;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DimensionType dimensionType() {
        return DimensionType.OVERWORLD;
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    public boolean noCollision(AABB box) {
        return noBlockCollision(null, box);
    }

    /** The collision shapes of the blocks the box meets, each moved to its block. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> found = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    VoxelShape shape = getBlockState(cursor.set(x, y, z)).getCollisionShape(this, cursor);
                    if (!shape.isEmpty()) {
                        found.add(new VoxelShape(shape.bounds().move(x, y, z)));
                    }
                }
            }
        }
        return found;
    }

    /** A particle shows on a client level only, however far it is. */
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    /** Sounds are heard on a client level only; this level plays none. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source) {
        playSound(except, x, y, z, sound, source, 1.0F, 1.0F);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playLocalSound(Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playLocalSound(entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch, false);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    /** An entity event goes to the clients that see the entity; the host's levels send none. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    private static long key(BlockPos pos) {
        return ((long) pos.getX() & 0x3FFFFFFL) << 38 | ((long) pos.getZ() & 0x3FFFFFFL) << 12 | (long) pos.getY() & 0xFFFL;
    }

    /** The host's days run with its game clock. */
    public long getDayTime() {
        return getGameTime();
    }

    /** The top of the block's collision shape within the block; in an empty block, the top of a full block below it (0), or none. */
    public double getBlockFloorHeight(BlockPos pos) {
        net.minecraft.world.phys.shapes.VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
        if (!shape.isEmpty()) return shape.max(net.minecraft.core.Direction.Axis.Y);
        net.minecraft.world.phys.shapes.VoxelShape below = getBlockState(pos.below(1)).getCollisionShape(this, pos.below(1));
        return !below.isEmpty() && below.max(net.minecraft.core.Direction.Axis.Y) >= 1.0 ? below.max(net.minecraft.core.Direction.Axis.Y) - 1.0 : Double.NEGATIVE_INFINITY;
    }
}
