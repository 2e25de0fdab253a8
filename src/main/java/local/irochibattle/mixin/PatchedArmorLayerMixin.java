/*
 * Applies JointWearables' armour visibility to Epic Fight's patched armour layer.
 */
package local.irochibattle.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import local.irochibattle.client.JointWearables;
import local.irochibattle.epicfight.client.renderer.patched.layer.PatchedArmorLayer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Epic Fight's patched model leaves out the armour pieces that {@link JointWearables#armorDrawn} hides. */
@Mixin(value = PatchedArmorLayer.class, remap = false)
public abstract class PatchedArmorLayerMixin {

    /**
     * The check runs once per renderArmor call, which draws one slot. So a hidden chest piece is
     * skipped while the other slots still render. Cancelling at HEAD skips the whole draw for that
     * slot.
     */
    @Inject(method = "renderArmor", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$hidden(PoseStack pose, MultiBufferSource buffers, LivingEntity entity, EquipmentSlot slot, int light,
            HumanoidModel<?> model, CallbackInfo info) {
        if (!JointWearables.armorDrawn(entity, slot)) info.cancel();
    }
}
