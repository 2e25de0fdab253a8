/*
 * Stand-in for Minecraft's HumanoidArmorLayer: draws the armour a living entity wears, each piece over the part it covers,
 * in its material's texture.
 */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final A innerModel;
    private final A outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    /** The leggings on the inner model, the other pieces on the outer one. */
    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        renderArmorPiece(pose, buffers, entity, EquipmentSlot.CHEST, light, outerModel);
        renderArmorPiece(pose, buffers, entity, EquipmentSlot.LEGS, light, innerModel);
        renderArmorPiece(pose, buffers, entity, EquipmentSlot.FEET, light, outerModel);
        renderArmorPiece(pose, buffers, entity, EquipmentSlot.HEAD, light, outerModel);
    }

    /** The armour item in the slot, drawn on the model's head for a helmet and on its body for the other pieces. */
    private void renderArmorPiece(PoseStack pose, MultiBufferSource buffers, T entity, EquipmentSlot slot, int light, A model) {
        if (entity.getItemBySlot(slot).getItem() instanceof ArmorItem armor) {
            (slot == EquipmentSlot.HEAD ? model.head : model.body).render(pose, buffers.getBuffer(RenderType.armorCutoutNoCull(
                    armor.getMaterial().value().texture(slot == EquipmentSlot.LEGS))), light, OverlayTexture.NO_OVERLAY);
        }
    }
}
