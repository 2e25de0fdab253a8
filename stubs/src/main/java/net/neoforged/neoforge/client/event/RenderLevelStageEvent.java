/* Stand-in for NeoForge's RenderLevelStageEvent: posted once per stage of the world render. */
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    private final PoseStack poseStack;

    public RenderLevelStageEvent(Stage stage, Camera camera, PoseStack poseStack) {
        this.stage = stage;
        this.camera = camera;
        this.poseStack = poseStack;
    }

    public Stage getStage() {
        return stage;
    }

    public Camera getCamera() {
        return camera;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public enum Stage {
        AFTER_SKY,
        AFTER_SOLID_BLOCKS,
        AFTER_ENTITIES,
        AFTER_TRANSLUCENT_BLOCKS,
        AFTER_PARTICLES,
        AFTER_LEVEL
    }
}
