/* Stand-in for Pixelmon's AnimationData: poses one model's bones for an animation at a time, per mesh. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.entity;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Mesh;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Node;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.Animation;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.NodeAnimation;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;

public class AnimationData {
    /** Per mesh, per bone: the posed skin matrix (node's global transform times the bone's offset). */
    private Matrix4f[][] boneTransforms;

    /** Poses the model's named animation (idle when missing) at the frame offset, scaled by the speed factor. */
    public void handleAnimation(ModelData model, String animation, int keyFrameDuration, float speedFactor, float frameOffset) {
        Scene scene = model.modelType().load(model);
        handleAnimation(scene, scene.getAnimationOrDefault(animation, "idle"), (int) (frameOffset * speedFactor), 0, 0);
    }

    /** Poses the scene's bones with the animation at the frame (the rest pose without one). */
    public void handleAnimation(Scene scene, Animation animation, int frame, float pitch, float headYaw) {
        Map<String, Matrix4f> globals = new HashMap<>();
        pose(scene.rootNode(), new Matrix4f(), animation, frame, globals);
        Matrix4f[][] out = new Matrix4f[scene.meshes().size()][];
        for (int m = 0; m < out.length; m++) {
            Mesh mesh = scene.meshes().get(m);
            out[m] = new Matrix4f[mesh.bones().size()];
            for (int b = 0; b < out[m].length; b++) {
                Matrix4f global = globals.get(mesh.bones().get(b).name());
                out[m][b] = global == null ? new Matrix4f() : new Matrix4f(global).mul(mesh.bones().get(b).offset());
            }
        }
        boneTransforms = out;
    }

    /** One mesh's posed bone matrices from the last pose, or null before any pose or past the meshes. */
    public Matrix4f[] boneTransforms(int mesh) {
        return boneTransforms == null || mesh < 0 || mesh >= boneTransforms.length ? null : boneTransforms[mesh];
    }

    private static void pose(Node node, Matrix4f parent, Animation animation, float time, Map<String, Matrix4f> out) {
        NodeAnimation channel = animation == null ? null : animation.findNodeAnimation(node);
        Matrix4f local = channel == null ? new Matrix4f(node.transformation())
                : new Matrix4f().translate(channel.calculateInterpolatedTranslation(time))
                        .rotate(channel.calculateInterpolatedRotation(time))
                        .scale(channel.calculateInterpolatedScale(time));
        Matrix4f global = new Matrix4f(parent).mul(local);
        out.put(node.name(), global);
        for (Node child : node.children()) {
            pose(child, global, animation, time, out);
        }
    }
}
