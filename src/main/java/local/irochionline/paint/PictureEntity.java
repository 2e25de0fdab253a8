/*
 * Hanging picture entity that places a PictureData on a wall or an easel. Id, size, finished flag
 * and a content version reach clients through synched entity data, while the signer and the
 * hanging player's UUID are plain fields kept only in NBT. Size changes rebuild the bounding box,
 * which is centered on the hanging position and shifted for even sizes or lifted on easels. Use
 * and damage are passed to the static PaintNet.server handler, and facing travels in the spawn
 * packet's data field and in an NBT byte of its own.
 */
package local.irochionline.paint;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 벽이나 이젤에 거는 그림. 크기·id·완성 여부를 PictureData 하나로 든다. */
public final class PictureEntity extends HangingEntity {

    private static final EntityDataAccessor<String> DATA_ID =
            SynchedEntityData.defineId(PictureEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_WIDTH =
            SynchedEntityData.defineId(PictureEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_HEIGHT =
            SynchedEntityData.defineId(PictureEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_DONE =
            SynchedEntityData.defineId(PictureEntity.class, EntityDataSerializers.BOOLEAN);
    /** 그림 내용의 버전 번호. */
    private static final EntityDataAccessor<Integer> DATA_VERSION =
            SynchedEntityData.defineId(PictureEntity.class, EntityDataSerializers.INT);

    /** 그림 판의 두께. */
    public static final float DEPTH = 0.0625f;

    /** 그림을 건 플레이어. */
    private UUID hungBy;
    /**
     * Kept out of synched entity data, so it is known only where apply or loading has set it.
     */
    private String signer = "";

    public PictureEntity(EntityType<? extends PictureEntity> type, Level level) {
        super(type, level);
    }

    public PictureEntity(Level level, BlockPos pos, Direction facing, PictureData data) {
        super(PaintRegistry.PICTURE_ENTITY.get(), level, pos);
        apply(data);
        setDirection(facing);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults describe an empty-id, unfinished 1×1 picture at version 0.
        builder.define(DATA_ID, "");
        builder.define(DATA_WIDTH, 1);
        builder.define(DATA_HEIGHT, 1);
        builder.define(DATA_DONE, false);
        builder.define(DATA_VERSION, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        // 크기가 바뀔 때만 박스를 다시 긋는다.
        if (DATA_WIDTH.equals(key) || DATA_HEIGHT.equals(key)) {
            // Runs when synched width or height change, so the hitbox follows a new size without a
            // position update.
            recalculateBoundingBox();
        }
    }

    public String pictureId() {
        return entityData.get(DATA_ID);
    }

    public int blocksWide() {
        // Clamped again to 1..7 whatever value arrives through synched data.
        return PictureData.clamp(entityData.get(DATA_WIDTH));
    }

    public int blocksHigh() {
        return PictureData.clamp(entityData.get(DATA_HEIGHT));
    }

    public boolean done() {
        return entityData.get(DATA_DONE);
    }

    public int version() {
        return entityData.get(DATA_VERSION);
    }

    public UUID hungBy() {
        return hungBy;
    }

    public void hungBy(UUID owner) {
        this.hungBy = owner;
    }

    public PictureData data() {
        // Rebuilt on every call from the synched values plus the local signer, so it is a
        // snapshot; changing it does not change the entity.
        return new PictureData(pictureId(), blocksWide(), blocksHigh(), done(), signer);
    }

    /** 그림의 장부를 엔터티에 옮긴다. */
    public void apply(PictureData data) {
        entityData.set(DATA_ID, data.id());
        entityData.set(DATA_WIDTH, data.width());
        entityData.set(DATA_HEIGHT, data.height());
        entityData.set(DATA_DONE, data.done());
        this.signer = data.signer();
        // Recomputes the box at once from the new size, using the current position and direction.
        recalculateBoundingBox();
    }

    public void version(int v) {
        entityData.set(DATA_VERSION, v);
    }

    /** 붙은 면 쪽으로 당긴 중심에서, 짝수 칸이면 반 칸 옮겨 크기만큼 박스를 잡는다.
     *  이젤 위에서는 가로로 옮기지 않고 반 칸 올린다. */
    @Override
    protected AABB calculateBoundingBox(BlockPos pos, Direction facing) {
        // 0.46875 is half a block minus half of DEPTH, so the box's back face sits flush with the
        // supporting block: 0.46875 + 0.03125 = 0.5.
        var center = Vec3.atCenterOf(pos).relative(facing, -0.46875);
        int wide = blocksWide();
        int high = blocksHigh();
        double u = offset(wide);
        double v = offset(high);
        boolean rest = onEasel(pos, facing);
        // On a wall, a 2×2 picture moves 0.5 toward the counter-clockwise side and 0.5 up, so its
        // seams fall between blocks. On an easel the sideways shift is dropped and 0.5 more is
        // added upward, so a 1×1 rises 0.5 and a 2×2 rises 1.0.
        var center2 = center.relative(facing.getCounterClockWise(), rest ? 0 : u).relative(Direction.UP, v + (rest ? 0.5 : 0));
        var axis = facing.getAxis();
        // The thin side follows the facing axis: facing along X makes the x extent DEPTH and z the
        // width, and facing along Z swaps them.
        return AABB.ofSize(center2,
                axis == Direction.Axis.X ? DEPTH : wide,
                high,
                axis == Direction.Axis.Z ? DEPTH : wide);
    }

    /** 뒤쪽 블록이 이젤인가. */
    private boolean onEasel(BlockPos pos, Direction facing) {
        // Returns false when the entity has no level yet.
        return level() != null && level().getBlockState(pos.relative(facing.getOpposite())).getBlock() instanceof EaselBlock;
    }

    /** 이젤 위에서는 이젤이 그림을 받치고, 자리가 비어 있고, 다른 걸이 엔터티와 겹치지 않아야 선다.
     *  그 밖의 블록에는 부모의 검사를 그대로 쓴다. */
    @Override
    public boolean survives() {
        BlockState block = level().getBlockState(pos.relative(direction.getOpposite()));
        if (!(block.getBlock() instanceof EaselBlock)) return super.survives();
        // All three checks must pass. The overlap search excludes this entity and counts only
        // other hanging entities.
        return EaselBlock.holds(block, direction, blocksWide(), blocksHigh())
                && level().noCollision(this)
                && level().getEntities(this, getBoundingBox(), e -> e instanceof HangingEntity).isEmpty();
    }

    /** 짝수 칸이면 이음새가 칸 사이에 오므로 반 칸. */
    private static double offset(int blocks) {
        return blocks % 2 == 0 ? 0.5 : 0;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The client reports SUCCESS at once. The server handler makes the real decision, and PASS
        // is returned when no handler is set or the player is not a ServerPlayer.
        if (level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        var server = PaintNet.server;
        return server != null && player instanceof ServerPlayer sp
                ? server.use(sp, this, hand) : InteractionResult.PASS;
    }

    @Override
    public boolean hurt(DamageSource source, float damage) {
        if (!level().isClientSide && !isRemoved()) {
            var server = PaintNet.server;
            // With no handler the picture cannot be damaged on the server at all; client-side
            // calls skip this check and go straight to the parent.
            if (server == null || !server.mayBreak(this, source)) {
                return false;
            }
        }
        return super.hurt(source, damage);
    }

    @Override
    public void dropItem(Entity broken) {
        // With entity drops turned off, there is neither a break sound nor an item.
        if (!level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS)) {
            return;
        }
        playSound(SoundEvents.PAINTING_BREAK, 1.0f, 1.0f);
        // Players with infinite materials hear the sound but get no item.
        if (broken instanceof Player player && player.hasInfiniteMaterials()) {
            return;
        }
        // The item is built from the full data, so id, size, finished state and signer all go back
        // into the stack.
        spawnAtLocation(PictureData.stack(data()));
    }

    @Override
    public void playPlacementSound() {
        playSound(SoundEvents.PAINTING_PLACE, 1.0f, 1.0f);
    }

    @Override
    public ItemStack getPickResult() {
        return PictureData.stack(data());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("picture", data().save());
        tag.putInt("version", version());
        // 방향은 2D 값으로 직접 저장·복원한다.
        tag.putByte("facing", (byte) direction.get2DDataValue());
        if (hungBy != null) {
            tag.putUUID("hungBy", hungBy);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // A missing "picture" compound reads as empty, so it loads as a blank 1×1 through
        // PictureData.load's defaults.
        apply(PictureData.load(tag.getCompound("picture")));
        // Reads 0 when no version was saved.
        version(tag.getInt("version"));
        if (tag.hasUUID("hungBy")) {
            hungBy = tag.getUUID("hungBy");
        }
        super.readAdditionalSaveData(tag);
        // Applied after super, so the saved 2D facing is the direction the entity ends with.
        setDirection(Direction.from2DDataValue(tag.getByte("facing")));
    }

    @Override
    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        // Only the position is set; yaw and pitch are ignored because orientation comes from
        // direction alone.
        setPos(x, y, z);
    }

    @Override
    public void lerpTo(double x, double y, double z, float yaw, float pitch, int interpolationSteps) {
        // No interpolation is done; the client jumps straight to the new position.
        setPos(x, y, z);
    }

    @Override
    public Vec3 trackingPosition() {
        // Tracking uses the hanging block's lower corner rather than the center of the box.
        return Vec3.atLowerCornerOf(pos);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
        // Facing travels in the packet's data field as a 3D value, which recreateFromPacket reads
        // back.
        return new ClientboundAddEntityPacket(this, direction.get3DDataValue(), getPos());
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // Runs after super, so the facing taken from the packet data is the final direction.
        setDirection(Direction.from3DDataValue(packet.getData()));
    }
}
