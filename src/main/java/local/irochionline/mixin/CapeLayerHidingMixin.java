/*
 * Keeps a client player's cape from being drawn while Wearables.hidesCape reports true, by
 * cancelling the cape layer's render before it starts.
 */
package local.irochionline.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import local.irochionline.appearance.client.Wearables;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.CapeLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The full descriptor on the injection selects the render overload that takes an
 * AbstractClientPlayer, so the handler receives the player already typed.
 */
@Mixin(CapeLayer.class)
public abstract class CapeLayerHidingMixin {
    // 등 장착품이 있으면 망토를 그리지 않는다.
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I"
            + "Lnet/minecraft/client/player/AbstractClientPlayer;FFFFFF)V",
            at = @At("HEAD"), cancellable = true)
    private void irochiOnline$hidden(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limbSwing,
                                     float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch,
                                     CallbackInfo info) {
        // Only this player's cape pass is skipped, and the check runs again on every render call,
        // so the cape comes back once hidesCape turns false.
        if (Wearables.hidesCape(player)) info.cancel();
    }
}
