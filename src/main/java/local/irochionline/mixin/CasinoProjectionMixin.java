/*
 * Adds CasinoCamera's sideways shift to the projection matrix the game renderer returns, so the
 * picture slides without moving the camera.
 */
package local.irochionline.mixin;

import local.irochionline.screen.client.CasinoCamera;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 슬롯머신 시점에서 투영 행렬을 {@link CasinoCamera#projectionShift()}만큼 옆으로 민다.
 */
@Mixin(GameRenderer.class)
public abstract class CasinoProjectionMixin {

    @Inject(method = "getProjectionMatrix", at = @At("RETURN"))
    private void irochiOnline$casinoShift(double fov, CallbackInfoReturnable<Matrix4f> cb) {
        float shift = CasinoCamera.projectionShift();
        if (shift == 0f) {
            return;
        }
        Matrix4f proj = cb.getReturnValue();
        // In JOML, m20 is column 2, row 0, so clip-space x gains shift times view-space z.
        proj.m20(proj.m20() + shift);
    }
}
