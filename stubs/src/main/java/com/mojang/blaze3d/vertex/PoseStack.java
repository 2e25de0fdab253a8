/* Stand-in for Blaze3D's PoseStack: a stack of transform matrices. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Transforms edit only the top pose, which pushPose copies.
 */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public Pose last() {
        return poses.peek();
    }

    public void pushPose() {
        Pose last = last();
        poses.push(new Pose(new Matrix4f(last.pose()), new Matrix3f(last.normal())));
    }

    public void popPose() {
        poses.pop();
    }

    public void setIdentity() {
        last().pose().identity();
        last().normal().identity();
    }

    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    /**
     * Only the pose changes here; Blaze3D's scale also adjusts the normal matrix.
     */
    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose().rotate(rotation);
        last().normal().rotate(rotation);
    }

    public void mulPose(Matrix4f matrix) {
        last().pose().mul(matrix);
        last().normal().mul(new Matrix3f(matrix).invert().transpose());
    }

    /** Turns about the point (x, y, z). */
    public void rotateAround(Quaternionf rotation, float x, float y, float z) {
        last().pose().rotateAround(rotation, x, y, z);
        last().normal().rotate(rotation);
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {
    }
}
