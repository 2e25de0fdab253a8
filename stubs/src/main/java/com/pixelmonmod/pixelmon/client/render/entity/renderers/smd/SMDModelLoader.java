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

import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Bone;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Material;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class SMDModelLoader {
    private final Map<ModelData, Scene> pokemonCache = new ConcurrentHashMap<>();

    private final AtomicInteger vertexArrays = new AtomicInteger();

    /** The model's scene, loaded once from its SMD file; a model without a file loads as its bare root node. */
    public Scene loadModel(ModelData data) {
        return pokemonCache.computeIfAbsent(data, d -> {
            Optional<Resource> file = d.model().isNone() ? Optional.empty()
                    : Minecraft.getInstance().getResourceManager().getResource(d.model().get());
            if (file.isEmpty()) {
                return new Scene(List.of(), List.of(), new Node(String.valueOf(d.model().get()), new Matrix4f(), List.of()), Map.of());
            }
            try (BufferedReader reader = file.get().openAsReader()) {
                return read(reader);
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        });
    }

    /**
     * An SMD text model: "nodes" (id "name" parent), "skeleton" at time 0 (id px py pz rx ry rz, radians, applied
     * x then y then z) and "triangles" (a material line, then three vertex lines: bone px py pz nx ny nz u v
     * [links bone weight...]). Each material's triangles become one mesh whose bones are all the nodes.
     */
    private Scene read(BufferedReader reader) throws IOException {
        Map<Integer, String> names = new LinkedHashMap<>();
        Map<Integer, Integer> parents = new LinkedHashMap<>();
        Map<Integer, Matrix4f> locals = new LinkedHashMap<>();
        Map<String, List<String[]>> triangles = new LinkedHashMap<>();
        String section = "", material = null;
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("//") || line.startsWith("version") || line.startsWith("time")) continue;
            if (line.equals("end")) { section = ""; continue; }
            if (section.isEmpty()) { section = line; continue; }
            String[] f = line.split("\\s+");
            switch (section) {
                case "nodes" -> {
                    int id = Integer.parseInt(f[0]);
                    names.put(id, line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                    parents.put(id, Integer.parseInt(f[f.length - 1]));
                }
                case "skeleton" -> locals.put(Integer.parseInt(f[0]), new Matrix4f().translate(num(f, 1), num(f, 2), num(f, 3))
                        .rotateZ(num(f, 6)).rotateY(num(f, 5)).rotateX(num(f, 4)));
                case "triangles" -> {
                    if (f.length == 1) material = f[0];
                    else triangles.computeIfAbsent(material, m -> new ArrayList<>()).add(f);
                }
                default -> { }
            }
        }
        Map<Integer, List<Node>> children = new LinkedHashMap<>();
        Map<Integer, Matrix4f> globals = new LinkedHashMap<>();
        List<Integer> ids = new ArrayList<>(names.keySet());
        for (int id : ids) {
            Matrix4f parent = globals.getOrDefault(parents.get(id), new Matrix4f());
            globals.put(id, new Matrix4f(parent).mul(locals.getOrDefault(id, new Matrix4f())));
        }
        Node root = null;
        for (int i = ids.size() - 1; i >= 0; i--) {
            int id = ids.get(i);
            Node node = new Node(names.get(id), locals.getOrDefault(id, new Matrix4f()), List.copyOf(children.getOrDefault(id, List.of())).reversed());
            if (parents.get(id) < 0) root = node;
            else children.computeIfAbsent(parents.get(id), p -> new ArrayList<>()).add(node);
        }
        List<Bone> bones = new ArrayList<>();
        for (int id : ids) bones.add(new Bone(names.get(id), new Matrix4f(globals.get(id)).invert()));
        List<Mesh> meshes = new ArrayList<>();
        List<Material> materials = new ArrayList<>();
        for (Map.Entry<String, List<String[]>> entry : triangles.entrySet()) {
            List<Vertex> vertices = new ArrayList<>();
            List<Face> faces = new ArrayList<>();
            BoneWeight[][] weights = new BoneWeight[entry.getValue().size()][];
            for (String[] v : entry.getValue()) {
                int n = vertices.size();
                vertices.add(new Vertex(new Vector3f(num(v, 1), num(v, 2), num(v, 3))));
                int links = v.length > 9 ? Integer.parseInt(v[9]) : 0;
                weights[n] = new BoneWeight[Math.max(1, links)];
                if (links == 0) weights[n][0] = new BoneWeight(ids.indexOf(Integer.parseInt(v[0])), 1);
                for (int l = 0; l < links; l++) weights[n][l] = new BoneWeight(ids.indexOf(Integer.parseInt(v[10 + 2 * l])), num(v, 11 + 2 * l));
                if (n % 3 == 2) faces.add(new Face(new int[] {n - 2, n - 1, n}));
            }
            RenderedObject object = createOutputMesh(vertexArrays.incrementAndGet(), vertices, faces, weights);
            materials.add(new Material(entry.getKey(), new Vector2f(), new Vector2f(1, 1), 0));
            meshes.add(new Mesh(entry.getKey(), vertices, faces, weights, bones, materials.size() - 1, object));
        }
        return new Scene(meshes, materials, root, Map.of());
    }

    private static float num(String[] fields, int index) {
        return Float.parseFloat(fields[index]);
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
