/* Stand-in for Blaze3D's Uniform: a shader's uniform; uploading hands nothing to a GPU. */
package com.mojang.blaze3d.shaders;

public class Uniform extends AbstractUniform {
    public void upload() {
    }
}
