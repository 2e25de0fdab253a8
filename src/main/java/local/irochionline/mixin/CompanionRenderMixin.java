/*
 * Lets Companions.renderPet take each entity draw the dispatcher hands to an entity renderer. When
 * it reports that it drew the entity, the renderer's own render is skipped; otherwise the original
 * call runs unchanged.
 */
package local.irochionline.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import local.irochionline.appearance.client.Companions;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** 엔티티를 렌더러에 넘길 때 동반자는 Companions.renderPet 이 그린다 (그림자 패스에선 그림자 대역). */
@Mixin(EntityRenderDispatcher.class)
public abstract class CompanionRenderMixin {

    /**
     * Only the call to EntityRenderer.render inside the dispatcher's render is wrapped, so the
     * dispatcher's work around that call still runs for every entity.
     */
    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/EntityRenderer;render(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"))
    private void irochiOnline$pet(EntityRenderer<Entity> renderer, Entity entity, float yaw, float tickDelta,
            PoseStack poses, MultiBufferSource buffers, int light, Operation<Void> original) {
        // renderPet returns true only when it has drawn the entity itself. False hands the entity
        // back to its normal renderer.
        if (!Companions.renderPet(entity, renderer, yaw, tickDelta, poses, buffers, light)) {
            // Passing on every original argument keeps entities that renderPet declines drawn as
            // they would be without the wrap.
            original.call(renderer, entity, yaw, tickDelta, poses, buffers, light);
        }
    }
}
