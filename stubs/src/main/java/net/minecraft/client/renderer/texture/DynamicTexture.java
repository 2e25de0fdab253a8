/* Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        setFilter(false, false);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /** The new image replaces the old one, which is closed. */
    public void setPixels(NativeImage pixels) {
        if (this.pixels != null) {
            this.pixels.close();
        }
        this.pixels = pixels;
    }

    /** Nothing is rasterised: the pixels stay in memory. */
    public void upload() {
    }
}
