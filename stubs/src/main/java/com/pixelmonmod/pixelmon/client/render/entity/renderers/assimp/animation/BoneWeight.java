/* Stand-in for Pixelmon's BoneWeight: how much one bone moves a vertex. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation;

public record BoneWeight(int boneId, float weight) {
}
