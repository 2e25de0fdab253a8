/*
 * Keeps a client player's armor piece from being drawn when ArmorVisibility.drawn reports that
 * slot as not shown, by cancelling the armor layer's per-slot draw before it starts.
 */
package local.irochionline.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import local.irochionline.appearance.client.ArmorVisibility;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidArmorLayer.class)
public abstract class ArmorLayerVisibilityMixin {
    // 서버가 숨긴 갑옷 조각과 머리 장착품에 가리는 투구는 그리지 않는다.
    @Inject(method = "renderArmorPiece", at = @At("HEAD"), cancellable = true)
    private void irochiOnline$hidden(PoseStack pose, MultiBufferSource buffers, LivingEntity entity, EquipmentSlot slot, int light,
                                     HumanoidModel<?> model, CallbackInfo info) {
        // Only client players are checked, so any other living entity keeps its normal armor. Each
        // slot calls this method on its own, so hiding one piece leaves the other slots drawn.
        if (entity instanceof AbstractClientPlayer player && !ArmorVisibility.drawn(player, slot)) info.cancel();
    }
}
