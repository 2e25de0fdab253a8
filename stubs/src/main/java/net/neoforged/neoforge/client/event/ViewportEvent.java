/* Stand-in for NeoForge's ViewportEvent: the view set up for a frame. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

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
        private final double fov;
        private final boolean usedConfiguredFov;

        public ComputeFov(Camera camera, double fov, boolean usedConfiguredFov) {
            super(camera);
            this.fov = fov;
            this.usedConfiguredFov = usedConfiguredFov;
        }

        public double getFOV() {
            return fov;
        }

        public boolean usedConfiguredFov() {
            return usedConfiguredFov;
        }
    }
}
