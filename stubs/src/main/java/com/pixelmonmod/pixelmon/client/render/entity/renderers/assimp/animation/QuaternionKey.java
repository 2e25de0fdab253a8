/* Stand-in for Pixelmon's QuaternionKey: a rotation key of an animation channel at a time. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation;

import org.joml.Quaternionf;

public record QuaternionKey(double time, Quaternionf value, int interpolation) {
}
