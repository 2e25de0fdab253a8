/*
 * Stand-in for Minecraft's BlockEntityRenderDispatcher: the renderers by block entity class
 * (none is registered in the host) and the camera they draw for. Nothing is rasterised: a block
 * entity drawn is recorded as a line in the target being written.
 */
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.HitResult;

public class BlockEntityRenderDispatcher {
    private final Map<Class<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    public Level level;
    public Camera camera;
    public HitResult cameraHitResult;

    public void prepare(Level level, Camera camera, HitResult cameraHitResult) {
        this.level = level;
        this.camera = camera;
        this.cameraHitResult = cameraHitResult;
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getClass());
    }

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        if (getRenderer(blockEntity) != null) {
            RenderTarget.draw("block entity " + blockEntity.getClass().getSimpleName() + " at " + blockEntity.getBlockPos());
        }
    }
}
