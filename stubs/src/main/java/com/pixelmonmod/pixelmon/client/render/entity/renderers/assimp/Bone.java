/* Stand-in for Pixelmon's assimp Bone: a skin bone, named after its node, with its inverse bind matrix. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp;

import org.joml.Matrix4f;

public record Bone(String name, Matrix4f offset) {
}
