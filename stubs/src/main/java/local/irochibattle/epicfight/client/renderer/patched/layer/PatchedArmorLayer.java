/*
 * Stand-in for Epic Fight's patched armour layer: draws the armour a living entity wears on its patched model, each
 * piece on the joint it covers (the head's for a helmet, the chest's for the others), for the vanilla armour layer.
 */
package local.irochibattle.epicfight.client.renderer.patched.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import local.irochibattle.epicfight.api.utils.math.OpenMatrix4f;
import local.irochibattle.epicfight.model.armature.HumanoidArmature;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;

import org.joml.Matrix4f;

public class PatchedArmorLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends HumanoidModel<E>>
        extends PatchedLayer<E, T, M, HumanoidArmorLayer<E, M, ?>> {
    @Override
    protected void renderLayer(T patch, E entity, HumanoidArmorLayer<E, M, ?> layer, PoseStack pose, MultiBufferSource buffers,
            int light, OpenMatrix4f[] poses, float partialTick, float yRot, float xRot, float ageInTicks) {
        if (layer == null || !(patch.getArmature() instanceof HumanoidArmature armature)) return;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD}) {
            pose.pushPose();
            pose.mulPose(OpenMatrix4f.exportToMojangMatrix(poses[(slot == EquipmentSlot.HEAD ? armature.head : armature.chest).getId()],
                    new Matrix4f()));
            renderArmor(pose, buffers, entity, slot, light, layer.getParentModel());
            pose.popPose();
        }
    }

    /** The armour item in the slot, on the joint: the model's head for a helmet, its body for the other pieces. */
    protected void renderArmor(PoseStack pose, MultiBufferSource buffers, E entity, EquipmentSlot slot, int light, M model) {
        if (entity.getItemBySlot(slot).getItem() instanceof ArmorItem armor) {
            (slot == EquipmentSlot.HEAD ? model.head : model.body).render(pose, buffers.getBuffer(RenderType.armorCutoutNoCull(
                    armor.getMaterial().value().texture(slot == EquipmentSlot.LEGS))), light, OverlayTexture.NO_OVERLAY);
        }
    }
}
