/* Stand-in for Pixelmon's assimp Node: a node of the scene tree with its local transform and children. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp;

import java.util.List;

import org.joml.Matrix4f;

public record Node(String name, Matrix4f transformation, List<Node> children) {
}
