/* Stand-in for Pixelmon's AbstractPokemonRenderer: draws a Pokémon entity and its label (name plate and flag lines). */
package com.pixelmonmod.pixelmon.client.render.entity.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;

public abstract class AbstractPokemonRenderer<T extends AbstractClientEntity> extends EntityRenderer<T> {

    protected AbstractPokemonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** Each model the entity shows is drawn by its model type, then the label. */
    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        List<ModelData> models = entity.getModel();
        for (int i = 0; models != null && i < models.size(); i++) {
            models.get(i).modelType().renderModelData(RenderContext.builder().entity(entity).modelIndex(i).build(), models.get(i));
        }
        renderLabel(entity, yaw, partialTick, pose, buffers, light);
    }

    /** The name plate, then one line per flag of the Pokémon. */
    protected void renderLabel(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        super.render(entity, yaw, partialTick, pose, buffers, light);
        for (String flag : entity.getPokemon().getFlags()) {
            renderNameTag(entity, Component.literal(flag), pose, buffers, light, partialTick);
        }
    }
}
