/*
 * Lets the spear client code change the pose stack before a held item is drawn in third person.
 */
package local.irochibattle.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import local.irochibattle.spear.client.SpearClient;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class SpearThirdPersonMixin {

    /**
     * Injects just before renderItem, after ItemInHandLayer has applied its own arm transforms.
     * Whatever SpearClient.thirdPersonItem does to the pose stack therefore applies to this item
     * draw. Nothing is cancelled, and the item still renders through vanilla.
     */
    @Inject(method = "renderArmWithItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"))
    private void irochibattle$spearPose(LivingEntity entity, ItemStack stack, ItemDisplayContext context, HumanoidArm arm,
            PoseStack pose, MultiBufferSource buffers, int light, CallbackInfo info) {
        SpearClient.thirdPersonItem(entity, stack, arm, pose);
    }
}
