/* Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        setFilter(false, false);
    }

    public NativeImage getPixels() {
        return pixels;
    }
}
