/* Stand-in for Pixelmon's SMDEntityRenderer: the SMD model type, which loads a model's scene and draws it. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.smd;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext;

import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class SMDEntityRenderer {
    private final SMDModelLoader loader;

    public SMDEntityRenderer(SMDModelLoader loader) {
        this.loader = loader;
    }

    public Scene load(ModelData data) {
        return loader.loadModel(data);
    }

    /**
     * Nothing is rasterised: the draw is recorded in the target being written, with how far the context's bone
     * transforms turn each bone of the first mesh (degrees) once the model is posed.
     */
    public void renderModelData(RenderContext renderContext, ModelData modelData) {
        Scene scene = load(modelData);
        StringBuilder bones = new StringBuilder();
        Matrix4f[] posed = scene.meshes().isEmpty() ? null : renderContext.boneTransformSupplier().boneTransforms(renderContext, 0);
        for (int b = 0; posed != null && b < posed.length; b++) {
            float w = Math.abs(posed[b].getNormalizedRotation(new Quaternionf()).w);
            bones.append(String.format(Locale.ROOT, " %s %.1f", scene.meshes().get(0).bones().get(b).name(), Math.toDegrees(2 * Math.acos(Math.min(1, w)))));
        }
        RenderTarget.draw("model " + modelData.model().get() + " slot " + renderContext.modelIndex() + " with " + scene.meshes().size() + " meshes"
                + (bones.isEmpty() ? "" : ", bones" + bones));
    }
}
