/*
 * Runs after the camera's normal setup each frame and asks CasinoCamera for a seat pose. When a
 * pose comes back, it replaces the camera's position and rotation; otherwise the camera keeps the
 * pose the game computed.
 */
package local.irochionline.mixin;

import local.irochionline.screen.client.CasinoCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 슬롯머신 전용 시점: 카메라 위치와 방향을 {@link CasinoCamera}가 정한 값으로 바꾼다.
 */
@Mixin(Camera.class)
public abstract class CasinoCameraMixin {

    @Shadow
    protected abstract void setPosition(Vec3 position);

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    /**
     * Injecting at TAIL lets this override run last and see the pose the game just set.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void irochiOnline$casinoSeat(BlockGetter level, Entity cameraEntity, boolean detached,
                                         boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        Camera self = (Camera) (Object) this;
        // The result holds x, y and z at indices 0 to 2 and yaw and pitch at 3 and 4, or is null
        // when no override applies.
        double[] target = CasinoCamera.apply(self.getPosition(), self.getYRot(), self.getXRot());
        if (target == null) {
            return;
        }
        this.setRotation((float) target[3], (float) target[4]);
        this.setPosition(new Vec3(target[0], target[1], target[2]));
    }
}
