/* Stand-in for Blaze3D's VertexConsumer. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);

    /** The host records no texture coordinates, light or normals unless a consumer keeps them. */
    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    default VertexConsumer setLight(int light) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        return addVertex(new PoseStack.Pose(pose, new Matrix3f()), x, y, z);
    }

    /** The colour as channels of 0 to 255. */
    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return setColor(red / 255.0F, green / 255.0F, blue / 255.0F, alpha / 255.0F);
    }

    /** A vertex at a position already transformed. */
    default VertexConsumer addVertex(float x, float y, float z) {
        return addVertex(new Matrix4f(), x, y, z);
    }

    /** A whole entity vertex: position, packed ARGB colour, texture, overlay, light and normal. */
    default void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
        addVertex(x, y, z);
        setColor(color);
        setUv(u, v);
        setOverlay(overlay);
        setLight(light);
        setNormal(new PoseStack.Pose(new Matrix4f(), new Matrix3f()), normalX, normalY, normalZ);
    }

    /** The colour as packed ARGB. */
    default VertexConsumer setColor(int argb) {
        return setColor((argb >> 16 & 255) / 255.0F, (argb >> 8 & 255) / 255.0F, (argb & 255) / 255.0F, (argb >>> 24) / 255.0F);
    }
}
