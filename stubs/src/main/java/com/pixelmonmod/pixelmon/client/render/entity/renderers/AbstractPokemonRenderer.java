/* Stand-in for Pixelmon's AbstractPokemonRenderer: draws a Pokémon entity and its label (name plate and flag lines). */
package com.pixelmonmod.pixelmon.client.render.entity.renderers;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public abstract class AbstractPokemonRenderer<T extends AbstractClientEntity> extends EntityRenderer<T> {

    protected AbstractPokemonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Each model the entity shows is drawn by its model type, turned as its rotations are set up (nothing is
     * rasterised: the turn is recorded, in degrees), then the label.
     */
    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        setupRotations(entity, pose, Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot), partialTick);
        Vector3f turn = new Matrix4f(pose.last().pose()).normalize3x3().getEulerAnglesYXZ(new Vector3f());
        RenderTarget.draw(String.format(Locale.ROOT, "model of %d turned yaw %.1f pitch %.1f roll %.1f", entity.getId(),
                Math.toDegrees(turn.y), Math.toDegrees(turn.x), Math.toDegrees(turn.z)));
        List<ModelData> models = entity.getModel();
        for (int i = 0; models != null && i < models.size(); i++) {
            models.get(i).modelType().renderModelData(RenderContext.builder().entity(entity).modelIndex(i).build(), models.get(i));
        }
        pose.popPose();
        renderLabel(entity, yaw, partialTick, pose, buffers, light);
    }

    /** The body's yaw turns the model. */
    protected void setupRotations(T entity, PoseStack pose, float yBodyRot, float partialTick) {
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - yBodyRot));
    }

    /** The name plate, then one line per flag of the Pokémon. */
    protected void renderLabel(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        super.render(entity, yaw, partialTick, pose, buffers, light);
        for (String flag : entity.getPokemon().getFlags()) {
            renderNameTag(entity, Component.literal(flag), pose, buffers, light, partialTick);
        }
    }
}
