/*
 * Stand-in for Minecraft's EntityRenderDispatcher: the camera entities are drawn for. Nothing is
 * rasterised: an entity drawn is recorded as a line in the target being written, with its place
 * from the camera.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityRenderDispatcher {
    public Level level;
    public Camera camera;
    public Entity crosshairPickEntity;

    public void prepare(Level level, Camera camera, Entity crosshairPickEntity) {
        this.level = level;
        this.camera = camera;
        this.crosshairPickEntity = crosshairPickEntity;
    }

    public boolean shouldRender(Entity entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.isVisible(entity.getBoundingBox());
    }

    /** The host lights nothing, so everything is at full brightness. */
    public int getPackedLightCoords(Entity entity, float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    public void render(Entity entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        RenderTarget.draw(String.format("entity %s %d at %.1f,%.1f,%.1f", entity.getClass().getSimpleName(), entity.getId(), x, y, z));
    }
}
