/* Stand-in for Pixelmon's SMDEntityRenderer: the SMD model type, which loads a model's scene and draws it. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.smd;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext;

public class SMDEntityRenderer {
    private final SMDModelLoader loader;

    public SMDEntityRenderer(SMDModelLoader loader) {
        this.loader = loader;
    }

    public Scene load(ModelData data) {
        return loader.loadModel(data);
    }

    /** Nothing is rasterised: the draw is recorded in the target being written. */
    public void renderModelData(RenderContext renderContext, ModelData modelData) {
        Scene scene = load(modelData);
        RenderTarget.draw("model " + modelData.model().get() + " slot " + renderContext.modelIndex() + " with " + scene.meshes().size() + " meshes");
    }
}
