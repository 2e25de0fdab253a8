/* Stand-in for Blaze3D's MeshData: a built mesh, by format, mode and vertex count. */
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
}
