/* Stand-in for NeoForge's ViewportEvent: the view set up for a frame. */
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ViewportEvent extends Event {
    private final Camera camera;

    protected ViewportEvent(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    /** The field of view, in degrees; usedConfiguredFov tells whether it came from the FOV option. */
    public static class ComputeFov extends ViewportEvent {
        private double fov;
        private final boolean usedConfiguredFov;

        public ComputeFov(Camera camera, double fov, boolean usedConfiguredFov) {
            super(camera);
            this.fov = fov;
            this.usedConfiguredFov = usedConfiguredFov;
        }

        public double getFOV() {
            return fov;
        }

        public void setFOV(double fov) {
            this.fov = fov;
        }

        public boolean usedConfiguredFov() {
            return usedConfiguredFov;
        }
    }

    /** The fog's distances, in blocks; cancel the event to have the ones set here used. */
    public static class RenderFog extends ViewportEvent implements ICancellableEvent {
        private final FogRenderer.FogMode mode;
        private final FogType type;
        private float nearPlaneDistance;
        private float farPlaneDistance;
        private FogShape fogShape;

        /**
         * This stub drops the partialTick argument, while NeoForge's ViewportEvent keeps it and
         * returns it from getPartialTick.
         */
        public RenderFog(FogRenderer.FogMode mode, FogType type, Camera camera, float partialTick,
                float nearPlaneDistance, float farPlaneDistance, FogShape fogShape) {
            super(camera);
            this.mode = mode;
            this.type = type;
            this.nearPlaneDistance = nearPlaneDistance;
            this.farPlaneDistance = farPlaneDistance;
            this.fogShape = fogShape;
        }

        public FogRenderer.FogMode getMode() {
            return mode;
        }

        public FogType getType() {
            return type;
        }

        public float getNearPlaneDistance() {
            return nearPlaneDistance;
        }

        public void setNearPlaneDistance(float distance) {
            nearPlaneDistance = distance;
        }

        public float getFarPlaneDistance() {
            return farPlaneDistance;
        }

        public void setFarPlaneDistance(float distance) {
            farPlaneDistance = distance;
        }

        public FogShape getFogShape() {
            return fogShape;
        }
    }

    /** The camera's yaw, pitch and roll in degrees for this frame; listeners may change them. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private final double partialTick;
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(Camera camera, double partialTick, float yaw, float pitch, float roll) {
            super(camera);
            this.partialTick = partialTick;
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public double getPartialTick() {
            return partialTick;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }
}
