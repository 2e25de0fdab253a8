/* Stand-in for Minecraft's Entity: a position, facing and size in a level, and an id. */
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid;
    protected final SynchedEntityData entityData;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    /** Where the entity stood and faced at the start of the last tick, for the frame's partial tick. */
    public double xOld, yOld, zOld;
    public float yRotO;
    private float yRot, xRot;
    protected float bbWidth, bbHeight;
    private boolean removed;
    private boolean onGround;
    private Component customName;

    public Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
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

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return position;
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

    public double getZ() {
        return position.z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** The unit vector the entity looks along: yaw 0 faces +z, a positive pitch looks down. */
    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float getBbWidth() {
        return bbWidth;
    }

    public float getBbHeight() {
        return bbHeight;
    }

    /** The box of the entity's size standing at its position. */
    public AABB getBoundingBox() {
        return new AABB(getX() - bbWidth / 2, getY(), getZ() - bbWidth / 2, getX() + bbWidth / 2, getY() + bbHeight, getZ() + bbWidth / 2);
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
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

    /** The host's entities ride nothing and carry no passengers. */
    public Entity getRootVehicle() {
        return this;
    }

    public Entity getControllingPassenger() {
        return null;
    }

    /** The host's entities are never made invisible nor sneak. */
    public boolean isInvisible() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return false;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** One tick: the entity starts it where it stands. */
    public void tick() {
        xOld = getX();
        yOld = getY();
        zOld = getZ();
        yRotO = yRot;
    }
}
