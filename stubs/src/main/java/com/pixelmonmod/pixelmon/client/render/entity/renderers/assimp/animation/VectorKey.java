/* Stand-in for Pixelmon's VectorKey: a position or scale key of an animation channel at a time. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation;

import org.joml.Vector3f;

public record VectorKey(double time, Vector3f value, int interpolation) {
}
