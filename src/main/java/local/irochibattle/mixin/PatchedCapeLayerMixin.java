/*
 * Skips Epic Fight's patched cape rendering for players that JointWearables.capeHidden reports as
 * hidden.
 */
package local.irochibattle.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import local.irochibattle.client.JointWearables;
import local.irochibattle.epicfight.api.utils.math.OpenMatrix4f;
import local.irochibattle.epicfight.client.renderer.patched.layer.PatchedCapeLayer;
import local.irochibattle.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.CapeLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Epic Fight's patched model draws no cape that {@link JointWearables#capeHidden} hides. */
@Mixin(value = PatchedCapeLayer.class, remap = false)
public abstract class PatchedCapeLayerMixin {

    /**
     * The full descriptor picks the one renderLayer overload that takes the player patch, cape
     * layer, pose stack, buffers, light, the OpenMatrix4f pose array and four floats. The handler
     * parameters must match that list in order, ahead of the CallbackInfo. Only the player is
     * checked, so the cape is hidden per player whatever the pose or tick.
     */
    @Inject(method = "renderLayer(Llocal/irochibattle/epicfight/client/world/capabilites/entitypatch/player/AbstractClientPlayerPatch;"
            + "Lnet/minecraft/client/player/AbstractClientPlayer;Lnet/minecraft/client/renderer/entity/layers/CapeLayer;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I"
            + "[Llocal/irochibattle/epicfight/api/utils/math/OpenMatrix4f;FFFF)V", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$hidden(AbstractClientPlayerPatch<AbstractClientPlayer> patch, AbstractClientPlayer player, CapeLayer layer,
            PoseStack pose, MultiBufferSource buffers, int light, OpenMatrix4f[] poses, float partialTick, float yRot, float xRot,
            float ageInTicks, CallbackInfo info) {
        if (JointWearables.capeHidden(player)) info.cancel();
    }
}
