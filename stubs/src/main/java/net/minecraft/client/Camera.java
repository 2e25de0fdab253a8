/* Stand-in for Minecraft's Camera: where the frame is seen from and which way it turns. */
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();
    private float yRot;
    private float xRot;

    /**
     * Seen from the entity's eyes, the way it faces; a detached camera (third person) is turned round when mirrored and
     * moved four blocks back (the host's flat world leaves it unclipped).
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        setPosition(new Vec3(Mth.lerp(partialTick, entity.xOld, entity.getX()),
                Mth.lerp(partialTick, entity.yOld, entity.getY()), Mth.lerp(partialTick, entity.zOld, entity.getZ()))
                .add(0, entity.getEyePosition().y - entity.getY(), 0));
        setRotation(entity.getYRot(), entity.getXRot());
        if (detached) {
            if (mirrored) setRotation(yRot + 180, -xRot);
            move(-4.0F, 0, 0);
        }
    }

    /** Moves the camera along its own axes: forward by the zoom, up and to the left. */
    protected void move(float zoom, float dy, float dx) {
        Vector3f offset = rotation.transform(new Vector3f(dx, dy, -zoom));
        setPosition(position.add(offset.x, offset.y, offset.z));
    }

    public Entity getEntity() {
        return entity;
    }

    /** Seen from outside the entity (third person). */
    public boolean isDetached() {
        return detached;
    }

    public Vec3 getPosition() {
        return position;
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Yaw 0 looks along +z, a positive pitch looks down; the view's forward (-z) turns to that direction. */
    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) -Math.toRadians(xRot), 0);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    /** The view's forward, up and left, turned as the camera is. */
    public Vector3f getLookVector() {
        return rotation.transform(new Vector3f(0, 0, -1));
    }

    public Vector3f getUpVector() {
        return rotation.transform(new Vector3f(0, 1, 0));
    }

    public Vector3f getLeftVector() {
        return rotation.transform(new Vector3f(-1, 0, 0));
    }

    /** The host's world has no fluids, so the camera is never in one. */
    public FogType getFluidInCamera() {
        return FogType.NONE;
    }

    /** The angles the camera setup event left, set after setup. */
    public void setAnglesInternal(float yRot, float xRot) {
        setRotation(yRot, xRot);
    }
}
