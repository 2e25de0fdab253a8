/* Stand-in for Blaze3D's AbstractUniform: keeps the values last set. */
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    public float[] values = new float[0];

    public void set(float x) {
        values = new float[]{x};
    }

    public void set(float x, float y, float z, float w) {
        values = new float[]{x, y, z, w};
    }
}
