/* Stand-in for Blaze3D's BufferUploader: drawing a mesh is a no-op, as nothing is rasterised. */
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
    }
}
