/* Stand-in for Blaze3D's RenderTarget: a framebuffer with a colour texture id; nothing is drawn into it. */
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width;
    public int height;
    public final boolean useDepth;
    protected int colorTextureId = -1;
    protected final float[] clearChannels = {1.0F, 1.0F, 1.0F, 0.0F};

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    /** Nothing is rasterised, so there is nothing to clear. */
    public void clear(boolean clearError) {
    }

    /** Nothing is rasterised, so binding changes nothing. */
    public void bindWrite(boolean setViewport) {
    }

    public int getColorTextureId() {
        return colorTextureId;
    }
}
