/*
 * Stand-in for Minecraft's PostChain: a post-processing chain read from its JSON resource, which
 * must exist; it keeps its size and uniforms, and processing rasterises nothing.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final RenderTarget screenTarget;
    private final ResourceLocation name;
    private final Map<String, Float> uniforms = new HashMap<>();
    private int width;
    private int height;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget, ResourceLocation name)
            throws IOException {
        if (resources.getResource(name).isEmpty()) {
            throw new FileNotFoundException(name.toString());
        }
        this.screenTarget = screenTarget;
        this.name = name;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setUniform(String name, float value) {
        uniforms.put(name, value);
    }

    /**
     * Empty in this stub, unlike Minecraft, whose process runs each pass of the chain into its
     * targets.
     */
    public void process(float partialTick) {
    }

    @Override
    public void close() {
    }
}
