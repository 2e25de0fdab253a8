/*
 * Keeps outline buffers from being built for render types whose vertex format has no UV0 texture
 * element. In that case the plain buffer from the wrapped buffer source is returned, so the
 * geometry is still drawn, just without an outline.
 */
package local.irochibattle.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(OutlineBufferSource.class)
public abstract class OutlineBufferSourceMixin {

    @Shadow @Final private MultiBufferSource.BufferSource bufferSource;

    @Inject(method = "getBuffer", at = @At("HEAD"), cancellable = true)
    private void irochibattle$noOutlineWithoutUv(RenderType renderType, CallbackInfoReturnable<VertexConsumer> info) {
        // Render types that are themselves outlines, or that have no outline variant, take the
        // normal path unchanged.
        if (renderType.isOutline() || renderType.outline().isEmpty()) return;
        if (!renderType.format().contains(VertexFormatElement.UV0)) {
            // Returning here skips the outline wrapper that getBuffer would otherwise add around
            // the plain buffer.
            info.setReturnValue(bufferSource.getBuffer(renderType));
        }
    }
}
