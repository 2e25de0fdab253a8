/* Stand-in for Pixelmon's NodeAnimation: one node's keyed translation, scale and rotation, sampled by time. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation;

import java.util.List;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public record NodeAnimation(String nodeName, List<VectorKey> translations, List<VectorKey> scalings,
        List<QuaternionKey> rotations) {

    public Vector3f calculateInterpolatedTranslation(float time) {
        return vector(translations, time, new Vector3f());
    }

    public Vector3f calculateInterpolatedScale(float time) {
        return vector(scalings, time, new Vector3f(1, 1, 1));
    }

    public Quaternionf calculateInterpolatedRotation(float time) {
        if (rotations.isEmpty()) {
            return new Quaternionf();
        }
        int i = 0;
        while (i + 1 < rotations.size() && rotations.get(i + 1).time() <= time) {
            i++;
        }
        QuaternionKey a = rotations.get(i);
        if (i + 1 >= rotations.size()) {
            return new Quaternionf(a.value());
        }
        QuaternionKey b = rotations.get(i + 1);
        return new Quaternionf(a.value()).slerp(b.value(), fraction(a.time(), b.time(), time));
    }

    private static Vector3f vector(List<VectorKey> keys, float time, Vector3f none) {
        if (keys.isEmpty()) {
            return none;
        }
        int i = 0;
        while (i + 1 < keys.size() && keys.get(i + 1).time() <= time) {
            i++;
        }
        VectorKey a = keys.get(i);
        if (i + 1 >= keys.size()) {
            return new Vector3f(a.value());
        }
        VectorKey b = keys.get(i + 1);
        return new Vector3f(a.value()).lerp(b.value(), fraction(a.time(), b.time(), time));
    }

    private static float fraction(double from, double to, float time) {
        return to > from ? (float) Math.max(0, Math.min(1, (time - from) / (to - from))) : 0;
    }
}
