/* Stand-in for Minecraft's Entity: a position, facing and size in a level, and an id. */
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public class Entity extends AttachmentHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /** The flags every entity shares with the clients that see it, one bit each (5: invisible, 6: glowing). */
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);

    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid;
    private final EntityType<?> type;
    protected final SynchedEntityData entityData;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    /** The velocity changed on the server and goes to the client. */
    public boolean hurtMarked;
    /** Drawn even when its box is out of view. */
    public boolean noCulling;
    private final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create();
    private boolean invulnerable;
    private Entity vehicle;
    private final java.util.Set<String> tags = new java.util.HashSet<>();
    /** Where the entity stood and faced at the start of the last tick, for the frame's partial tick. */
    public double xOld, yOld, zOld;
    public float yRotO;
    /** Where the entity stood and its pitch at the start of the last tick. */
    public double xo, yo, zo;
    public float xRotO;
    public int tickCount;
    private float yRot, xRot;
    protected float bbWidth, bbHeight;
    private boolean removed;
    private boolean onGround;
    private boolean shiftKeyDown;
    private boolean silent;
    private Component customName;
    /** A box set outright (a hanging entity's); otherwise the box follows the size and position. */
    private AABB box;

    public Entity(Level level, UUID uuid) {
        this(null, level, uuid);
    }

    /** An entity of a registered type, sized as the type says. */
    public Entity(EntityType<?> type, Level level) {
        this(type, level, UUID.randomUUID());
        bbWidth = type.getWidth();
        bbHeight = type.getHeight();
    }

    private Entity(EntityType<?> type, Level level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public EntityType<?> getType() {
        return type;
    }

    /** A synced value changed (on either side). */
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Level level() {
        return level;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** The server the entity's level runs on; none on a client. */
    public net.minecraft.server.MinecraftServer getServer() {
        return level.getServer();
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** Places the entity as it is spawned or teleported: its last-tick position is the same place. */
    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
        xOld = x;
        yOld = y;
        zOld = z;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    /** The height at this fraction of the entity's height. */
    public double getY(double scale) {
        return getY() + bbHeight * scale;
    }

    public double getZ() {
        return position.z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Places the entity and turns it, as it is spawned or teleported. */
    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        moveTo(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        setOldPosAndRot();
    }

    /** A position from the server, to be reached over the given ticks; the stand-in moves at once. */
    public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
    }

    /** The last-tick place and facing are taken to be the current ones. */
    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(getX()), (int) Math.floor(getY()), (int) Math.floor(getZ()));
    }

    /** The place a server tracks the entity by: where it stands. */
    public Vec3 trackingPosition() {
        return position;
    }

    public double getEyeY() {
        return getEyePosition().y;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    /** The name shown for the entity: its custom name, else its type's. */
    public Component getDisplayName() {
        return customName != null ? customName : Component.literal(getClass().getSimpleName());
    }

    /** The unit vector the entity looks along: yaw 0 faces +z, a positive pitch looks down. */
    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(xRot, yRot);
    }

    /** The unit vector along a pitch and yaw in degrees. */
    public Vec3 calculateViewVector(float xRot, float yRot) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The way the entity looks, from its pitch and yaw. */
    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 by) {
        setDeltaMovement(deltaMovement.add(by));
    }

    public float distanceTo(Entity other) {
        return (float) position().distanceTo(other.position());
    }

    public net.minecraft.world.level.ChunkPos chunkPosition() {
        return new net.minecraft.world.level.ChunkPos(blockPosition().getX() >> 4, blockPosition().getZ() >> 4);
    }

    public Component getName() {
        return customName != null ? customName : Component.literal(String.valueOf(type));
    }

    public net.minecraft.util.RandomSource getRandom() {
        return random;
    }

    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** The size for the pose: the type's size. */
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.scalable(bbWidth, bbHeight);
    }

    /** Takes the size for the current pose. */
    public void refreshDimensions() {
        EntityDimensions size = getDimensions(getPose());
        bbWidth = size.width();
        bbHeight = size.height();
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /** Gets off: the vehicle lets go of its passenger. */
    public void stopRiding() {
        Entity left = vehicle;
        vehicle = null;
        if (left != null) left.removePassenger(this);
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public java.util.Set<String> getTags() {
        return tags;
    }

    public float getBbWidth() {
        return bbWidth;
    }

    public float getBbHeight() {
        return bbHeight;
    }

    /** The box of the entity's size standing at its position. */
    public AABB getBoundingBox() {
        return box != null ? box : makeBoundingBox();
    }

    /** The box of the entity's size standing at its position. */
    protected AABB makeBoundingBox() {
        return new AABB(getX() - bbWidth / 2, getY(), getZ() - bbWidth / 2, getX() + bbWidth / 2, getY() + bbHeight, getZ() + bbWidth / 2);
    }

    public void setBoundingBox(AABB box) {
        this.box = box;
    }

    /** The box the renderer culls by: the entity's box. */
    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** The entity is in its level again (a player who comes back). */
    public void unsetRemoved() {
        removed = false;
    }

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER
    }

    public Vec3 getEyePosition() {
        return position.add(0, 1.62, 0);
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0, getEyePosition().y - getY(), 0);
    }

    /** Where the entity stands at the partial tick, between its last-tick place and its place. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xOld, yOld, zOld).lerp(position, partialTick);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public float getViewYRot(float partialTick) {
        return yRot;
    }

    public EntityAttachments getAttachments() {
        return new EntityAttachments(bbWidth, bbHeight);
    }

    public boolean isSpectator() {
        return false;
    }

    /** Whether a look or a ray can pick the entity. */
    public boolean isPickable() {
        return false;
    }

    public float getPickRadius() {
        return 0;
    }

    /** The entity at the bottom of what this one rides: itself when it rides nothing. */
    public Entity getRootVehicle() {
        return isPassenger() ? getVehicle().getRootVehicle() : this;
    }

    public Entity getControllingPassenger() {
        return null;
    }

    /** Invisible: a bit of the shared flags (5), which go to the clients that see the entity. */
    public boolean isInvisible() {
        return getSharedFlag(5);
    }

    public void setInvisible(boolean invisible) {
        setSharedFlag(5, invisible);
    }

    /** Sneaking: on the server, as the client last told it. */
    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean onGround() {
        return onGround;
    }

    /** The block at the entity's feet holds water. */
    public boolean isInWater() {
        return !level().getFluidState(blockPosition()).isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Pose getPose() {
        return isShiftKeyDown() ? Pose.CROUCHING : Pose.STANDING;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** A sound at the entity, played in its level for everyone near, unless the entity is silent. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) {
            level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
        }
    }

    /** Drops the stack where the entity stands: on the server an item entity joins the level (logged). */
    public void spawnAtLocation(ItemStack stack) {
        if (!stack.isEmpty() && !level.isClientSide) {
            BlockPos at = blockPosition();
            host.Host.log("[server] entity " + id + " dropped " + stack.getHoverName().getString() + " at " + at.getX() + "," + at.getY() + "," + at.getZ());
            net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY(), getZ(), stack);
            level.addFreshEntity(item);
        }
    }

    /** The stack a pick-block on the entity gives; an entity of no item gives none. */
    public ItemStack getPickResult() {
        return null;
    }

    /** A player uses the entity: a lead in the hand ties a leashable one to the player; a plain entity does nothing with it. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (this instanceof Leashable leashable && leashable.canHaveALeashAttachedToIt() && held.is(net.minecraft.world.item.Items.LEAD)) {
            leashable.setLeashedTo(player);
            held.shrink(1);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult interactAt(Player player, Vec3 at, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A plain entity takes no damage. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** The server changed the entity's motion by a hurt: it goes to the clients (hurtMarked). */
    protected void markHurt() {
        hurtMarked = true;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isPushedByFluid() {
        return true;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean canCollideWith(Entity other) {
        return other.canBeCollidedWith() && !other.isPassenger();
    }

    /** Pushes this entity away from the other by a step of their overlap. */
    public void push(Entity other) {
        double dx = getX() - other.getX(), dz = getZ() - other.getZ();
        double distance = Math.max(Math.abs(dx), Math.abs(dz));
        if (distance >= 0.01) {
            push(dx / distance * 0.05, 0, dz / distance * 0.05);
        }
    }

    public void push(Vec3 by) {
        push(by.x, by.y, by.z);
    }

    public void push(double x, double y, double z) {
        setPos(getX() + x, getY() + y, getZ() + z);
    }

    /** Whether the entity ticks wherever it is, not only near a player. */
    public boolean isAlwaysTicking() {
        return false;
    }

    public boolean shouldBeSaved() {
        return !removed;
    }

    /** Writes the entity into the tag, as its chunk is saved; false when it is not saved. */
    public boolean save(CompoundTag tag) {
        if (!shouldBeSaved()) {
            return false;
        }
        tag.putString("UUID", uuid.toString());
        addAdditionalSaveData(tag);
        return true;
    }

    public boolean saveAsPassenger(CompoundTag tag) {
        return save(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    /** Whether the entity is near enough to the camera to draw: within 64 blocks per box edge, times the view scale. */
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        double size = getBoundingBox().getXsize() * 64 * getViewScale();
        return distanceSqr < size * size;
    }

    /** The entity distance option; the host keeps it at 100%. */
    public static double getViewScale() {
        return 1;
    }

    /** The packet that makes the entity appear on a client. */
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
        return new ClientboundAddEntityPacket(this, 0, blockPosition());
    }

    /** The client builds the entity from the server's packet: its id, uuid and place. */
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        setId(packet.getId());
        moveTo(packet.getX(), packet.getY(), packet.getZ());
    }

    /** The part of a tick every entity shares: the last-tick place is taken and the age counts on. */
    public void baseTick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        xRotO = xRot;
        yRotO = yRot;
    }

    /** One tick: the entity starts it where it stands. */
    public void tick() {
        xOld = getX();
        yOld = getY();
        zOld = getZ();
        yRotO = yRot;
        baseTick();
        tickCount++;
    }

    // Riding: passengers, movement, falls and the data mods keep on an entity.
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();
    private Pose pose;
    private CompoundTag persistentData;
    public boolean horizontalCollision;
    public boolean hasImpulse;
    public float fallDistance;
    public float walkDist, walkDistO;

    /** Moves the entity by a position update, as the vehicle places its passengers. */
    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    /** The entities riding this one that still ride it. */
    public java.util.List<Entity> getPassengers() {
        passengers.removeIf(passenger -> passenger.getVehicle() != this);
        return passengers;
    }

    public boolean hasPassenger(Entity entity) {
        return getPassengers().contains(entity);
    }

    public boolean hasControllingPassenger() {
        return getControllingPassenger() != null;
    }

    /** Moved by this side: a mount a player steers by that player's own client, else by the server. */
    public boolean isControlledByLocalInstance() {
        return getControllingPassenger() instanceof net.minecraft.world.entity.player.Player player ? player.isLocalPlayer() : isEffectiveAi();
    }

    /** Whether this side runs the entity's own AI: the server's. */
    public boolean isEffectiveAi() {
        return !level().isClientSide();
    }

    /** Whether gravity leaves the entity alone; a plain entity feels it. */
    public boolean isNoGravity() {
        return false;
    }

    /** Adds the input, turned by the yaw and scaled to the speed (an input longer than 1 is made 1 long), to the motion. */
    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 by = (length > 1 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(getYRot())), cos = Math.cos(Math.toRadians(getYRot()));
        setDeltaMovement(getDeltaMovement().add(by.x * cos - by.z * sin, by.y, by.z * cos + by.x * sin));
    }

    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || vehicle == this.vehicle || !vehicle.canAddPassenger(this)) {
            return false;
        }
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void ejectPassengers() {
        for (Entity passenger : java.util.List.copyOf(getPassengers())) {
            passenger.stopRiding();
        }
        passengers.clear();
    }

    /**
     * Moves by the offset; only a block below stops it, the first one met on the way down, which it then stands on (moving
     * up leaves the ground); on the ground it steps up onto the blocks it runs into whose top is within its step height
     * (maxUpStep) where there is room. Then the fall is checked (checkFallDamage).
     */
    public void move(MoverType type, Vec3 by) {
        double dy = by.y;
        // A move down too small to shift the box (the game's collision takes one under 1.0E-7 as none) still meets the block under it.
        if (dy < 0 && !level().noBlockCollision(this, getBoundingBox().move(0, Math.min(dy, -1.0E-7), 0))) {
            double top = Math.floor(getY());
            while (top > getY() + dy && level().noBlockCollision(this, getBoundingBox().move(0, top - 0.5 - getY(), 0))) top--;
            dy = Math.min(0, Math.max(dy, top - getY()));
        }
        if (by.y != 0) onGround = by.y < 0 && dy != by.y;
        AABB to = getBoundingBox().move(by.x, dy, by.z);
        if (onGround && (by.x != 0 || by.z != 0) && !level().noBlockCollision(this, to)) {
            double step = 0;
            for (var shape : level().getBlockCollisions(this, to)) {
                if (shape.bounds().intersects(to)) step = Math.max(step, shape.bounds().maxY - to.minY);
            }
            if (step <= maxUpStep() && level().noBlockCollision(this, to.move(0, step, 0))) dy += step;
        }
        setPos(getX() + by.x, getY() + dy, getZ() + by.z);
        horizontalCollision = false;
        walkDistO = walkDist;
        walkDist += (float) Math.sqrt(by.x * by.x + by.z * by.z) * 0.6F;
        checkFallDamage(dy, onGround());
    }

    /** A fall adds up while the entity goes down; on the ground it ends, and a fall ended hurts by its length (the block's fallOn). */
    protected void checkFallDamage(double y, boolean onGround) {
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0;
        } else if (y < 0) {
            fallDistance -= (float) y;
        }
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    /** The box of the pose's size around the origin. */
    public AABB getLocalBoundsForPose(Pose pose) {
        return getDimensions(pose).makeBoundingBox(Vec3.ZERO);
    }

    /** Hurts by the fall past three blocks, times the multiplier. */
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        return damage > 0 && hurt(source, damage);
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return new net.minecraft.world.damagesource.DamageSources();
    }

    /** The host's levels hold no rain. */
    public boolean isInWaterOrRain() {
        return isInWater();
    }

    /** The block at the entity's eyes holds water. */
    public boolean isUnderWater() {
        return !level().getFluidState(BlockPos.containing(getEyePosition())).isEmpty();
    }

    /** Whether its riders get off under water; most vehicles keep them. */
    public boolean dismountsUnderwater() {
        return false;
    }

    /** NeoForge's data kept on the entity for mods. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().isEmpty();
    }

    public boolean couldAcceptPassenger() {
        return true;
    }

    /** Places the passenger on top of this entity. */
    public void positionRider(Entity passenger, MoveFunction moveFunction) {
        moveFunction.accept(passenger, getX(), getY() + bbHeight, getZ());
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    /** The horizontal offset, toward the yaw, that takes a passenger of the given width clear of a vehicle of the given width. */
    protected static Vec3 getCollisionHorizontalEscapeVector(double vehicleWidth, double passengerWidth, float yaw) {
        double distance = (vehicleWidth + passengerWidth) / 2.0 + 1.0E-5;
        double radians = Math.toRadians(yaw);
        return new Vec3(-Math.sin(radians) * distance, 0.0, Math.cos(radians) * distance);
    }

    /** A tick while riding: the entity ticks standing still, then its vehicle places it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this, Entity::setPos);
    }

    public float maxUpStep() {
        return 0.6F;
    }

    public double getDefaultGravity() {
        return 0.0;
    }

    public boolean isAffectedByFluids() {
        return true;
    }

    /** The block the entity looks at within the distance. */
    public net.minecraft.world.phys.HitResult pick(double maxDistance, float partialTicks, boolean includeFluid) {
        Vec3 from = getEyePosition(partialTicks);
        Vec3 to = from.add(getViewVector(partialTicks).scale(maxDistance));
        return level().clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                includeFluid ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    public void absMoveTo(double x, double y, double z) {
        setPos(x, y, z);
        setOldPosAndRot();
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        absMoveTo(x, y, z);
        absRotateTo(yRot, xRot);
    }

    public void absRotateTo(float yRot, float xRot) {
        setYRot(yRot % 360.0F);
        setXRot(Math.max(-90.0F, Math.min(90.0F, xRot)) % 360.0F);
        yRotO = getYRot();
        xRotO = getXRot();
    }

    private boolean glowingTag;

    public boolean isVehicle() {
        return !getPassengers().isEmpty();
    }

    /** On the server its glowing tag; on a client what the server shared (flag 6). */
    public boolean isCurrentlyGlowing() {
        return level().isClientSide ? getSharedFlag(6) : glowingTag;
    }

    public void setGlowingTag(boolean glowingTag) {
        this.glowingTag = glowingTag;
        setSharedFlag(6, isCurrentlyGlowing());
    }

    protected boolean getSharedFlag(int flag) {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0;
    }

    protected void setSharedFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? flags | 1 << flag : flags & ~(1 << flag)));
    }

    /** The colour of its team's outline: the host has no teams, so white. */
    public int getTeamColor() {
        return 0xFFFFFF;
    }

    /** The entity now stands in that level (a player the server sent to another dimension). */
    public void setLevel(Level level) {
        this.level = level;
    }
}
