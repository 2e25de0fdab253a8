/*
 * Takes over EntityRenderDispatcher.renderHitbox for Pixelmon client entities that FieldView marks
 * as enemies. Instead of the single hitbox, each ModelBox box is outlined in its own local space
 * after its transform to entity space is applied to the pose. All other entities keep the original
 * rendering.
 */
package local.irochibattle.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import local.irochibattle.client.FieldView;
import local.irochibattle.client.ModelBox;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 필드 적은 히트박스 대신 ModelBox 의 모델 부위 상자들을 엔티티 축에 맞춰 그린다. */
@Mixin(EntityRenderDispatcher.class)
public abstract class HitboxViewMixin {

    @Inject(method = "renderHitbox", at = @At("HEAD"), cancellable = true)
    private static void irochibattle$enemyBoxes(PoseStack pose, VertexConsumer consumer, Entity entity,
                                                float partialTick, float r, float g, float b, CallbackInfo ci) {
        // Both conditions must hold; otherwise the original hitbox drawing runs untouched.
        if (!(entity instanceof AbstractClientEntity client) || !FieldView.enemy(entity)) return;
        for (ModelBox.Box box : ModelBox.boxes(client, partialTick)) {
            // Push and pop keep each box's transform from adding to the next box's.
            pose.pushPose();
            pose.mulPose(box.toEntity());
            // Uses the caller's colour with full alpha.
            LevelRenderer.renderLineBox(pose, consumer, box.local(), r, g, b, 1.0F);
            pose.popPose();
        }
        // Cancelled after the loop, so the vanilla hitbox is skipped even when boxes returns no
        // boxes.
        ci.cancel();
    }
}
