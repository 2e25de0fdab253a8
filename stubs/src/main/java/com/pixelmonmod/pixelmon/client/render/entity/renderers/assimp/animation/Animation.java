/* Stand-in for Pixelmon's assimp Animation: a named clip of node channels with its length and speed. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation;

import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Node;

import java.util.Map;

public record Animation(String name, double ticksPerSecond, double duration, Map<String, NodeAnimation> nodeAnimations) {

    /** The channel animating this node, or null. */
    public NodeAnimation findNodeAnimation(Node node) {
        return nodeAnimations.get(node.name());
    }
}
