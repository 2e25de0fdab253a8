/*
 * Stand-in for Minecraft's HangingEntity: an entity hung on the face of a block at a block
 * position, facing out of it; its box comes from its subclass and it stands at the box's centre.
 */
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class HangingEntity extends Entity {
    protected BlockPos pos;
    protected Direction direction = Direction.SOUTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getDirection() {
        return direction;
    }

    /** Faces the entity out of its wall (yaw 0 faces south, then west, north, east) and sets its box. */
    public void setDirection(Direction facing) {
        this.direction = facing;
        setYRot(switch (facing) {
            case WEST -> 90;
            case NORTH -> 180;
            case EAST -> 270;
            default -> 0;
        });
        yRotO = getYRot();
        recalculateBoundingBox();
    }

    /** The box at the hanging position, and the entity at its centre. */
    protected void recalculateBoundingBox() {
        if (pos == null || direction == null) {
            return;
        }
        AABB box = calculateBoundingBox(pos, direction);
        Vec3 centre = box.getCenter();
        super.setPos(centre.x, centre.y, centre.z);
        setBoundingBox(box);
    }

    protected abstract AABB calculateBoundingBox(BlockPos pos, Direction facing);

    /** Moving the entity moves its hanging position, and its box with it. */
    @Override
    public void setPos(double x, double y, double z) {
        pos = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        recalculateBoundingBox();
        if (direction == null) {
            super.setPos(x, y, z);
        }
    }

    /**
     * It stays while no block fills its room, every block behind its box (the box moved half a block into
     * the wall) is solid and no other hanging entity meets its box.
     */
    public boolean survives() {
        if (!level().noCollision(this)) {
            return false;
        }
        AABB support = getBoundingBox().move(direction.getStepX() * -0.5, direction.getStepY() * -0.5, direction.getStepZ() * -0.5).deflate(1.0E-7, 1.0E-7, 1.0E-7);
        for (int x = (int) Math.floor(support.minX); x <= (int) Math.floor(support.maxX); x++) {
            for (int y = (int) Math.floor(support.minY); y <= (int) Math.floor(support.maxY); y++) {
                for (int z = (int) Math.floor(support.minZ); z <= (int) Math.floor(support.maxZ); z++) {
                    if (!level().getBlockState(new BlockPos(x, y, z)).blocksMotion()) {
                        return false;
                    }
                }
            }
        }
        return level().getEntities(this, getBoundingBox(), entity -> entity instanceof HangingEntity).isEmpty();
    }

    /** Broken by the hit: on the server it leaves the level and drops its item. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved()) {
            return false;
        }
        if (!level().isClientSide) {
            discard();
            dropItem(source.getEntity());
        }
        return true;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /** Drops what the entity is made of, broken by the entity (or no one). */
    public abstract void dropItem(Entity broken);

    public abstract void playPlacementSound();

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("TileX", pos.getX());
        tag.putInt("TileY", pos.getY());
        tag.putInt("TileZ", pos.getZ());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
    }
}
