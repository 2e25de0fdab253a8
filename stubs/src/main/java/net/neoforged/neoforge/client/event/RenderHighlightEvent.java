/* Stand-in for NeoForge's RenderHighlightEvent: posted before the outline of the block the camera looks at is drawn; cancel it to skip the outline. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderHighlightEvent extends Event implements ICancellableEvent {
    private final Camera camera;

    protected RenderHighlightEvent(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public static class Block extends RenderHighlightEvent {
        private final BlockHitResult target;

        public Block(Camera camera, BlockHitResult target) {
            super(camera);
            this.target = target;
        }

        public BlockHitResult getTarget() {
            return target;
        }
    }
}
