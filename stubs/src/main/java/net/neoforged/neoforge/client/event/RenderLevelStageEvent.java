/* Stand-in for NeoForge's RenderLevelStageEvent: posted once per stage of the world render, with the camera's matrices. */
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    private final PoseStack poseStack;
    private final Matrix4f modelViewMatrix;
    private final Matrix4f projectionMatrix;

    public RenderLevelStageEvent(Stage stage, Camera camera, PoseStack poseStack, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
        this.stage = stage;
        this.camera = camera;
        this.poseStack = poseStack;
        this.modelViewMatrix = modelViewMatrix;
        this.projectionMatrix = projectionMatrix;
    }

    public Stage getStage() {
        return stage;
    }

    /** The host renders each frame at the tick's start. */
    public DeltaTracker getPartialTick() {
        return DeltaTracker.ZERO;
    }

    public Camera getCamera() {
        return camera;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    /** The camera's turn; positions are drawn relative to the camera. */
    public Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public enum Stage {
        AFTER_SKY,
        AFTER_SOLID_BLOCKS,
        AFTER_ENTITIES,
        AFTER_BLOCK_ENTITIES,
        AFTER_TRANSLUCENT_BLOCKS,
        AFTER_PARTICLES,
        AFTER_LEVEL
    }
}
