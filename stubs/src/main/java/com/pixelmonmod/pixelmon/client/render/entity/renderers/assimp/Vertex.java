/* Stand-in for Pixelmon's assimp Vertex: one model vertex, by its bind-pose position. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp;

import org.joml.Vector3f;

public record Vertex(Vector3f pos) {
}
