/* Stand-in for Minecraft's AbstractTexture: remembers its filter settings. */
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    public boolean blur;
    public boolean mipmap;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }
}
