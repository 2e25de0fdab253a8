/*
 * Draws the glow outline of Pixelmon models into the game's entity outline target. shaders loads
 * the outline shader at shader registration; until it has loaded, draw does nothing. For an entity
 * that should glow, draw binds the outline target, sets the outline color, and renders each
 * enabled mesh with its own bone transforms, UV offset, scale, rotation and texture, then rebinds
 * the framebuffer that was bound before.
 */
package local.irochibattle.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Material;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Mesh;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext;

import java.io.IOException;
import java.util.function.Function;
import java.util.function.Predicate;

import local.irochibattle.epicfight.api.client.camera.EpicFightCameraAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Glow outline for Pixelmon models.
 *
 * <p>Draws a glowing Pixelmon's meshes into the entity outline target with a custom shader,
 * using the same bone transforms and material UV settings as the model itself.
 */
@EventBusSubscriber(Dist.CLIENT)
public final class PixelmonOutline {
    /**
     * Null until the registration callback runs; draw checks this first.
     */
    private static ShaderInstance shader;

    private PixelmonOutline() {
    }

    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException {
        // The shader reads vertex positions only; the callback keeps the loaded instance for draw.
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath(
                                "irochibattle", "pixelmon_outline"
                        ),
                        DefaultVertexFormat.POSITION
                ),
                loaded -> shader = loaded
        );
    }

    public static void draw(
            RenderContext context,
            Scene scene,
            Matrix4f world,
            Matrix4f projection,
            Predicate<Material> enabledMaterials,
            Function<Material, AbstractTexture> texture
    ) {
        if (shader == null || !(context.entity() instanceof Entity entity)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Draws only while outlines are shown at all and this entity should appear glowing.
        if (!minecraft.levelRenderer.shouldShowEntityOutlines()
                || !minecraft.shouldEntityAppearGlowing(entity)) {
            return;
        }

        RenderTarget target = minecraft.levelRenderer.entityTarget();
        if (target == null) {
            return;
        }

        // The color is packed RGB: 0xFF8000 gives (1.0, about 0.5, 0.0) with alpha always 1.
        int color = EpicFightCameraAPI.getInstance().outlineColor(entity);
        // The framebuffer bound now is saved so it can be rebound when drawing ends.
        int previousFramebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        target.bindWrite(false);

        // With depth test, blend and culling off, every face of the mesh writes the outline color
        // as is, hidden or not.
        boolean depthTestWasEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blendWasEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        RenderSystem.disableDepthTest();
        RenderSystem.disableBlend();
        RenderSystem.disableCull();
        // These uniforms can be null when the shader does not use them, so they are only set when
        // present.
        if (shader.MODEL_VIEW_MATRIX != null) {
            shader.MODEL_VIEW_MATRIX.set(RenderSystem.getModelViewMatrix());
        }
        if (shader.PROJECTION_MATRIX != null) {
            shader.PROJECTION_MATRIX.set(projection);
        }
        shader.safeGetUniform("WorldMatrix").set(world);
        shader.safeGetUniform("OutlineColor").set(
                ((color >> 16) & 255) / 255.0f,
                ((color >> 8) & 255) / 255.0f,
                (color & 255) / 255.0f,
                1.0f
        );

        // The identity matrix fills bone slots the mesh does not supply.
        Matrix4f identity = new Matrix4f();
        for (int meshIndex = 0; meshIndex < scene.meshes().size(); meshIndex++) {
            Mesh mesh = scene.meshes().get(meshIndex);
            Material material = scene.materials().get(mesh.materialId());
            if (!enabledMaterials.test(material)) {
                continue;
            }

            Matrix4f[] bones = context.boneTransformSupplier().boneTransforms(context, meshIndex);
            // All 200 slots are written for every mesh, so no matrices from the previous mesh
            // remain in slots this mesh lacks.
            for (int boneIndex = 0; boneIndex < 200; boneIndex++) {
                shader.safeGetUniform("bones[" + boneIndex + "]").set(
                        bones != null && boneIndex < bones.length && bones[boneIndex] != null
                                ? bones[boneIndex]
                                : identity
                );
            }
            shader.safeGetUniform("u_textureOffset").set(
                    (float) material.uvOffset().x(),
                    (float) material.uvOffset().y()
            );
            shader.safeGetUniform("u_textureScale").set(
                    (float) material.uvScale().x(),
                    (float) material.uvScale().y()
            );
            shader.safeGetUniform("u_textureRotation").set((float) material.uvRotation());
            shader.setSampler("Sampler0", texture.apply(material));
            // apply uploads the uniforms and sampler set above before this mesh is drawn.
            shader.apply();
            // Draws the mesh's indexed triangles from its vertex array, then unbinds the array.
            GL30.glBindVertexArray(mesh.renderedObject().vaoId());
            GL11.glDrawElements(
                    GL11.GL_TRIANGLES,
                    mesh.renderedObject().size(),
                    GL11.GL_UNSIGNED_INT,
                    0L
            );
            GL30.glBindVertexArray(0);
            // clear runs after each mesh, before the next mesh's uniforms are set.
            shader.clear();
        }

        RenderSystem.enableCull();
        if (depthTestWasEnabled) {
            RenderSystem.enableDepthTest();
        }
        if (blendWasEnabled) {
            RenderSystem.enableBlend();
        }
        // The saved framebuffer is rebound for both read and draw.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, previousFramebuffer);
    }
}
