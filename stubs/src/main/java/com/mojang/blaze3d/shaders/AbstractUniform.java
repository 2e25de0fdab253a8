/* Stand-in for Blaze3D's AbstractUniform: keeps the values last set. */
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

/**
 * Keeps the values last set; the game's AbstractUniform setters do nothing.
 */
public class AbstractUniform {
    public float[] values = new float[0];

    public void set(float x) {
        values = new float[]{x};
    }

    public void set(float x, float y) {
        values = new float[]{x, y};
    }

    public void set(Matrix4f matrix) {
        values = matrix.get(new float[16]);
    }

    public void set(float x, float y, float z) {
        values = new float[]{x, y, z};
    }

    public void set(float x, float y, float z, float w) {
        values = new float[]{x, y, z, w};
    }
}
