/* Stand-in for Pixelmon's SMDEntityRenderer: the SMD model type, which loads a model's scene and draws it. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.smd;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Material;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Mesh;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext;

import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class SMDEntityRenderer {
    private final SMDModelLoader loader;

    public SMDEntityRenderer(SMDModelLoader loader) {
        this.loader = loader;
    }

    public Scene load(ModelData data) {
        return loader.loadModel(data);
    }

    /**
     * The draw is recorded in the target being written, with how far the context's bone transforms turn each bone of
     * the first mesh (degrees) once the model is posed; then the scene is drawn where the model stands, unplaced here.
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
        renderScene(renderContext, scene, new Matrix4f(), RenderSystem.getProjectionMatrix(), material -> true, material ->
                modelData.texture() == null ? null : Minecraft.getInstance().getTextureManager().getTexture(modelData.texture().getTexture()));
    }

    /** Draws each enabled mesh of the scene, with its material's texture, as indexed triangles from its vertex array. */
    protected void renderScene(RenderContext context, Scene scene, Matrix4f world, Matrix4f projection,
            Predicate<Material> enabledMaterials, Function<Material, AbstractTexture> texture) {
        for (Mesh mesh : scene.meshes()) {
            if (enabledMaterials.test(scene.materials().get(mesh.materialId()))) {
                GL30.glBindVertexArray(mesh.renderedObject().vaoId());
                GL11.glDrawElements(GL11.GL_TRIANGLES, mesh.renderedObject().size(), GL11.GL_UNSIGNED_INT, 0L);
                GL30.glBindVertexArray(0);
            }
        }
    }
}
