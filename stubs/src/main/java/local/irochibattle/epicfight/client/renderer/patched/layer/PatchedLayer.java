/*
 * Stand-in for Epic Fight's PatchedLayer: a render layer drawn on an Epic Fight patched model, given the frame's joint
 * poses. E is the entity, T its patch, M the vanilla model, R what the layer draws (passed to render).
 */
package local.irochibattle.epicfight.client.renderer.patched.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import local.irochibattle.epicfight.api.utils.math.OpenMatrix4f;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class PatchedLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M, R> {
    /** Draws the layer; the patched renderer calls this for each frame of the entity. */
    public void render(T patch, E entity, R layer, PoseStack poseStack, MultiBufferSource buffers, int light,
            OpenMatrix4f[] poses, float partialTick, float yRot, float xRot, float ageInTicks) {
        renderLayer(patch, entity, layer, poseStack, buffers, light, poses, partialTick, yRot, xRot, ageInTicks);
    }

    protected abstract void renderLayer(T patch, E entity, R layer, PoseStack poseStack, MultiBufferSource buffers,
            int light, OpenMatrix4f[] poses, float partialTick, float yRot, float xRot, float ageInTicks);
}
