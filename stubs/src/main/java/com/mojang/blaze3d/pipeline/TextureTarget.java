/* Stand-in for Blaze3D's TextureTarget: an offscreen render target of a given size. */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.TextureUtil;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        super(useDepth);
        this.width = width;
        this.height = height;
        colorTextureId = TextureUtil.generateTextureId();
    }
}
