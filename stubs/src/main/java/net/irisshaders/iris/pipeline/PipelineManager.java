/* Stand-in for Iris's PipelineManager: one pipeline per dimension, made when first drawn, and the one drawing now. */
package net.irisshaders.iris.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import host.Host;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.minecraft.client.Minecraft;

public class PipelineManager {
    private final Map<NamespacedId, WorldRenderingPipeline> pipelinesPerDimension = new HashMap<>();
    private WorldRenderingPipeline pipeline;

    public WorldRenderingPipeline preparePipeline(NamespacedId dimension) {
        pipeline = pipelinesPerDimension.computeIfAbsent(dimension, key -> {
            ShaderPack pack = Iris.getCurrentPack();
            WorldRenderingPipeline made = pack == null ? new VanillaRenderingPipeline() : new IrisRenderingPipeline(pack.getProgramSet(key));
            Host.log("[iris] " + key + ": made " + made);
            return made;
        });
        // A pipeline whose block settings differ rebuilds the chunks before it draws.
        if (WorldRenderingSettings.INSTANCE.isReloadRequired()) {
            Minecraft.getInstance().levelRenderer.allChanged();
            WorldRenderingSettings.INSTANCE.clearReloadRequired();
        }
        return pipeline;
    }

    public WorldRenderingPipeline getPipeline() {
        return pipeline;
    }

    /** Destroys every pipeline, as a pack reload does. */
    public void destroyPipeline() {
        resetTextureState();
        pipelinesPerDimension.values().forEach(WorldRenderingPipeline::destroy);
        pipelinesPerDimension.clear();
        pipeline = null;
    }

    /** Unbinds what a pipeline left bound. */
    private void resetTextureState() {
        RenderSystem.bindTexture(0);
    }
}
