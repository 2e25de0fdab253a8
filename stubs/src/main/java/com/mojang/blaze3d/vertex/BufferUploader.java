/* Stand-in for Blaze3D's BufferUploader: drawing a mesh records it, with the texture it samples, in the target bound for writing; nothing is rasterised. */
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

public class BufferUploader {
    /** Forgets the last bound buffer; none is kept bound here. */
    public static void invalidate() {
    }

    public static void drawWithShader(MeshData mesh) {
        int texture = RenderSystem.getShaderTexture(0);
        RenderTarget.draw("mesh " + mesh.vertexCount() + " vertices, texture " + texture + " " + TextureUtil.SIZES.getOrDefault(texture, "?"));
    }
}
