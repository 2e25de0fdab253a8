/* Stand-in for Pixelmon's assimp Mesh: vertices, faces, skin weights and bones of one model part, and its GL object. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp;

import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.BoneWeight;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.render.RenderedObject;

import java.util.List;

public record Mesh(String name, List<Vertex> vertices, List<Face> faces, BoneWeight[][] boneWeights, List<Bone> bones,
        int materialId, RenderedObject renderedObject) {

    /** Index of the bone named after the node, or -1. */
    public int findBoneWithNodeName(String nodeName) {
        for (int i = 0; i < bones.size(); i++) {
            if (bones.get(i).name().equals(nodeName)) {
                return i;
            }
        }
        return -1;
    }

    /** Uploads the mesh into the object's vertex array; nothing is rasterised here, the object keeps its index count. */
    public static void createVAO(RenderedObject object, List<Vertex> vertices, List<Face> faces, BoneWeight[][] weights) {
        int indices = 0;
        for (Face face : faces) {
            indices += face.indices().length;
        }
        object.size = indices;
    }
}
