/* Stand-in for Minecraft's AbstractTexture: remembers its filter settings and its texture id. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture {
    public boolean blur;
    public boolean mipmap;
    protected int id = -1;

    /** The texture's id, handed out on first use. */
    public int getId() {
        if (id == -1) {
            id = TextureUtil.generateTextureId();
        }
        return id;
    }

    /** Binds the texture for drawing. */
    public void bind() {
        RenderSystem.bindTexture(getId());
    }

    public void releaseId() {
        id = -1;
    }

    public void load(ResourceManager manager) throws IOException {
    }

    public void close() {
    }

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }
}
