/* Stand-in for Minecraft's TextureManager: textures registered by id. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    /** Forgets the texture and closes it. */
    public void release(ResourceLocation id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    /** Loads the texture ahead on the executor; the host's textures need no loading, so it is done at once. */
    public CompletableFuture<Void> preload(ResourceLocation id, Executor executor) {
        return CompletableFuture.completedFuture(null);
    }

    public AbstractTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }
}
