/*
 * Stand-in for Iris's IrisRenderingPipeline: draws with a pack's program set, whose block settings
 * it puts in force, with its world-info uniforms and, when Iris's DH flag is on, DH's programs; before
 * the level it draws the shadow pass, the level's entities into its shadow map.
 */
package net.irisshaders.iris.pipeline;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import host.Host;

import net.irisshaders.iris.compat.dh.DHCompatInternal;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.irisshaders.iris.shaderpack.programs.ProgramSet;
import net.irisshaders.iris.uniforms.IrisExclusiveUniforms;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public class IrisRenderingPipeline implements WorldRenderingPipeline {
    private final ProgramSet programs;
    private final boolean distantHorizons = DHCompatInternal.dhEnabled();
    private final Map<String, Supplier<Object>> uniforms = new LinkedHashMap<>();
    private final TextureTarget shadowMap = new TextureTarget(1024, 1024, true, false);
    private static boolean renderingShadows;

    public IrisRenderingPipeline(ProgramSet programs) {
        this.programs = programs;
        WorldRenderingSettings.INSTANCE.setBlockSource(programs);
        IrisExclusiveUniforms.WorldInfoUniforms.addWorldInfoUniforms(uniforms);
    }

    /** Whether the shadow pass is being drawn now. */
    public static boolean isRenderingShadows() {
        return renderingShadows;
    }

    /** The shadow pass: the entities the camera does not carry, drawn into the shadow map (recorded only when one is there). */
    public void renderShadows(Camera camera) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean casters = false;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            casters |= entity != camera.getEntity();
        }
        if (!casters) {
            return;
        }
        RenderTarget main = RenderTarget.writing();
        shadowMap.clear(false);
        shadowMap.bindWrite(true);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderingShadows = true;
        try {
            minecraft.levelRenderer.renderEntities(camera, new PoseStack(), buffers);
        } finally {
            renderingShadows = false;
        }
        buffers.drawn.forEach((type, vertices) -> RenderTarget.draw("shadow " + type + ": " + vertices.size() + " vertices"));
        main.bindWrite(true);
    }

    @Override
    public void destroy() {
        Host.log("[iris] destroyed " + this);
    }

    @Override
    public String toString() {
        return "shader pipeline " + programs + (distantHorizons ? " with DH" : "");
    }
}
