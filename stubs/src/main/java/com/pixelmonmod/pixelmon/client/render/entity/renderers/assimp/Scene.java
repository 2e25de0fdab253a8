/* Stand-in for Pixelmon's assimp Scene: a loaded model (meshes, materials, node tree, animations by name). */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp;

import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.Animation;

import java.util.List;
import java.util.Map;

public record Scene(List<Mesh> meshes, List<Material> materials, Node rootNode, Map<String, Animation> animations) {

    public Animation getAnimation(String name) {
        return name == null ? null : animations.get(name);
    }

    /** The named animation, else the fallback one (null when neither exists). */
    public Animation getAnimationOrDefault(String name, String fallback) {
        Animation animation = getAnimation(name);
        return animation != null ? animation : animations.get(fallback);
    }

    /** The node with this name anywhere in the tree, or null. */
    public Node getNode(String name) {
        return find(rootNode, name);
    }

    private static Node find(Node node, String name) {
        if (node == null || node.name().equals(name)) {
            return node;
        }
        for (Node child : node.children()) {
            Node found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
