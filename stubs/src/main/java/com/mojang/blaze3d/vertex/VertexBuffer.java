/*
 * Stand-in for Blaze3D's VertexBuffer: a mesh uploaded for drawing again and again. Drawing it
 * records a line in the target being written, with the shader and the vertex count.
 */
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

public class VertexBuffer implements AutoCloseable {
    public enum Usage {
        STATIC
    }

    private int vertices;

    public VertexBuffer(Usage usage) {
    }

    /** Nothing is bound: the buffer draws itself. */
    public void bind() {
    }

    public static void unbind() {
    }

    public void upload(MeshData mesh) {
        vertices = mesh.vertexCount();
    }

    public void draw() {
        RenderTarget.draw("buffer " + RenderSystem.getShader().getName() + ": " + vertices + " vertices");
    }

    @Override
    public void close() {
        vertices = 0;
    }
}
