/* Stand-in for Minecraft's ShaderInstance: a named core shader keeping the uniform values set on it; nothing is compiled. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;

public class ShaderInstance {
    private final ResourceLocation name;
    private final VertexFormat vertexFormat;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();
    private static ShaderInstance applied;
    /** Where the section being drawn lies from the camera. */
    public final Uniform CHUNK_OFFSET = new Uniform();
    public final Uniform MODEL_VIEW_MATRIX = new Uniform();
    public final Uniform PROJECTION_MATRIX = new Uniform();
    /** The texture bound to each sampler name (a texture, or its id). */
    public final Map<String, Object> samplers = new HashMap<>();

    public ShaderInstance(ResourceProvider resources, ResourceLocation name, VertexFormat vertexFormat) throws IOException {
        this.name = name;
        this.vertexFormat = vertexFormat;
    }

    public String getName() {
        return name.toString();
    }

    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection, Window window) {
        safeGetUniform("ModelViewMat").values = modelView.get(new float[16]);
        safeGetUniform("ProjMat").values = projection.get(new float[16]);
    }

    public void setSampler(String name, Object texture) {
        samplers.put(name, texture);
    }

    /** Nothing is compiled: the shader itself stands for its program, in use from apply to clear. */
    public void apply() {
        applied = this;
    }

    public void clear() {
        applied = null;
    }

    /** The name of the shader whose program is in use, as the driver draws with it. */
    public static String applied() {
        return applied == null ? "no shader" : applied.getName();
    }

    public AbstractUniform safeGetUniform(String name) {
        return uniforms.computeIfAbsent(name, key -> new AbstractUniform());
    }
}
