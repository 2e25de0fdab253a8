/* Stand-in for Epic Fight's PatchedLivingEntityRenderer: draws a living entity on its patched model, with its patched layers. */
package local.irochibattle.epicfight.client.renderer.patched.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import local.irochibattle.epicfight.api.animation.Joint;
import local.irochibattle.epicfight.api.utils.math.OpenMatrix4f;
import local.irochibattle.epicfight.client.renderer.patched.layer.PatchedLayer;
import local.irochibattle.epicfight.model.armature.HumanoidArmature;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

public class PatchedLivingEntityRenderer {
    private final Map<Class<?>, PatchedLayer<?, ?, ?, ?>> patchedLayers = new LinkedHashMap<>();

    /** Adds a layer drawn for the given original layer class, whether or not the vanilla renderer has that layer. */
    public void addPatchedLayerAlways(Class<?> originalLayerClass, PatchedLayer<?, ?, ?, ?> layer) {
        patchedLayers.put(originalLayerClass, layer);
    }

    public Map<Class<?>, PatchedLayer<?, ?, ?, ?>> getPatchedLayers() {
        return patchedLayers;
    }

    /**
     * Draws the entity on its patched model: the model itself is not rasterised, so what shows is its patched layers,
     * each given the vanilla renderer's layer of the class it was added for (null when the renderer has none) and the
     * armature's joints at rest as this frame's poses.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(LivingEntity entity, LivingEntityPatch<?> patch, LivingEntityRenderer<?, ?> renderer, PoseStack pose,
            MultiBufferSource buffers, int light, float partialTick) {
        List<Joint> joints = new ArrayList<>();
        if (patch.getArmature() instanceof HumanoidArmature armature) {
            joints.addAll(List.of(armature.rootJoint, armature.head, armature.chest, armature.handL, armature.handR));
        } else if (patch.getArmature() != null) {
            joints.add(patch.getArmature().rootJoint);
        }
        OpenMatrix4f[] poses = new OpenMatrix4f[joints.stream().mapToInt(Joint::getId).max().orElse(-1) + 1];
        for (Joint joint : joints) {
            poses[joint.getId()] = new OpenMatrix4f();
            OpenMatrix4f.exportToMojangMatrix(joint.getToOrigin(), new Matrix4f()).invert().get(poses[joint.getId()].values);
        }
        List<?> layers;
        try {
            Field field = LivingEntityRenderer.class.getDeclaredField("layers");
            field.setAccessible(true);
            layers = (List<?>) field.get(renderer);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
        for (Map.Entry<Class<?>, PatchedLayer<?, ?, ?, ?>> entry : patchedLayers.entrySet()) {
            Object original = layers.stream().filter(entry.getKey()::isInstance).findFirst().orElse(null);
            ((PatchedLayer) entry.getValue()).render(patch, entity, original, pose, buffers, light, poses, partialTick,
                    entity.yHeadRot - entity.yBodyRot, entity.getXRot(), entity.tickCount + partialTick);
        }
    }
}
