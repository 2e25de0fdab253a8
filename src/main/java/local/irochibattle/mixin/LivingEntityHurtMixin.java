/*
 * Lets HitTiming hold back two client-side hurt reactions of LivingEntity: the damage event
 * handler and the hurt animation. Each returns at its start when the entity is in a client level
 * and HitTiming.suppress answers true. Server-side calls always run in full.
 */
package local.irochibattle.mixin;

import local.irochibattle.client.HitTiming;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityHurtMixin {

    /** 클라이언트에서 HitTiming 이 막는 동안 피격 이벤트와 피격 애니메이션을 건너뛴다. */
    @Inject(method = "handleDamageEvent", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$delayHurt(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity)(Object)this;
        // The side check comes first, so HitTiming.suppress is only asked on the client.
        if (self.level().isClientSide() && HitTiming.suppress(self)) ci.cancel();
    }

    /**
     * Same gate as delayHurt, so while suppress holds, the hurt animation is skipped as well as
     * the damage event.
     */
    @Inject(method = "animateHurt", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$delayHurtAnimation(float pYRot, CallbackInfo ci) {
        LivingEntity self = (LivingEntity)(Object)this;
        if (self.level().isClientSide() && HitTiming.suppress(self)) ci.cancel();
    }
}
