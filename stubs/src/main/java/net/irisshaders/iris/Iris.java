/*
 * Stand-in for Iris: the shader pack in use (loaded at start and on each apply, none while shaders
 * are off), the pipeline manager, and the dimension of the client's level; before each frame the
 * manager prepares the pipeline of that dimension, as Iris's own hooks into the renderer do, and a shader
 * pipeline draws its shadow pass before the level.
 */
package net.irisshaders.iris;

import host.Host;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "iris", value = Dist.CLIENT)
public class Iris {
    private static final PipelineManager pipelineManager = new PipelineManager();
    private static ShaderPack currentPack;

    static {
        loadShaderpack();
    }

    public static PipelineManager getPipelineManager() {
        return pipelineManager;
    }

    public static ShaderPack getCurrentPack() {
        return currentPack;
    }

    public static NamespacedId getCurrentDimension() {
        ResourceLocation location = Minecraft.getInstance().level.dimension().location();
        return new NamespacedId(location.getNamespace(), location.getPath());
    }

    /** Drops every pipeline and loads the pack again. */
    public static void reload() {
        pipelineManager.destroyPipeline();
        loadShaderpack();
    }

    private static void loadShaderpack() {
        currentPack = IrisApi.getInstance().getConfig().areShadersEnabled() ? new ShaderPack() : null;
        Host.log("[iris] " + (currentPack != null ? "shader pack loaded" : "shaders off"));
    }

    @SubscribeEvent
    public static void frame(RenderFrameEvent.Pre event) {
        pipelineManager.preparePipeline(getCurrentDimension());
    }

    /** A shader pipeline draws its shadow pass before the level. */
    @SubscribeEvent
    public static void level(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY && pipelineManager.getPipeline() instanceof IrisRenderingPipeline shaders) {
            shaders.renderShadows(event.getCamera());
        }
    }
}
