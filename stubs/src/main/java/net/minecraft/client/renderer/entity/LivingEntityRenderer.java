/*
 * Stand-in for Minecraft's LivingEntityRenderer: draws a living entity's model (nothing is
 * rasterised; the dispatcher records the entity), then its layers, then its name tag.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    protected final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        float headYaw = entity.yHeadRot - entity.yBodyRot;
        for (RenderLayer<T, M> layer : layers) {
            layer.render(pose, buffers, light, entity, 0, 0, partialTick, entity.tickCount + partialTick, headYaw, entity.getXRot());
        }
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    /** The packed overlay: the white flash's progress (0 to 1) across, and red while the entity is dying. */
    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15) | (entity.deathTime > 0 ? 3 : 10) << 16;
    }
}
