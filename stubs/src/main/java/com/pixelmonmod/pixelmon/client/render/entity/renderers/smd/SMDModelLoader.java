/* Stand-in for Pixelmon's SMDModelLoader: loads Pokémon models into scenes and caches them by model data. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.smd;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Face;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Mesh;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Node;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Vertex;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.BoneWeight;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.render.RenderedObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix4f;

public class SMDModelLoader {
    private final Map<ModelData, Scene> pokemonCache = new ConcurrentHashMap<>();

    /** The model's scene, loaded once. The host ships no SMD files: a model loads as its bare root node. */
    public Scene loadModel(ModelData data) {
        return pokemonCache.computeIfAbsent(data, d -> new Scene(List.of(), List.of(),
                new Node(String.valueOf(d.model().get()), new Matrix4f(), List.of()), Map.of()));
    }

    public void clearCache() {
        pokemonCache.clear();
    }

    /** Puts one mesh's vertices, faces and weights into a new vertex array. */
    protected RenderedObject createOutputMesh(int vao, List<Vertex> vertices, List<Face> faces, BoneWeight[][] weights) {
        RenderedObject object = new RenderedObject(vao);
        Mesh.createVAO(object, vertices, faces, weights);
        return object;
    }
}
