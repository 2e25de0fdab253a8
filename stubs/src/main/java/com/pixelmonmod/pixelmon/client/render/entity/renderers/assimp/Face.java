/* Stand-in for Pixelmon's assimp Face: one triangle of a mesh, as three vertex indices. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp;

public record Face(int[] indices) {
}
