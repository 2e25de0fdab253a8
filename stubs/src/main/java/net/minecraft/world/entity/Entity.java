/* Stand-in for Minecraft's Entity: a position in a level and an id. */
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid;
    protected final SynchedEntityData entityData;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private boolean removed;

    public Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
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

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }

    public Vec3 getEyePosition() {
        return position.add(0, 1.62, 0);
    }
}
