/*
 * Takes over two Pixelmon methods for entities Field counts as an enemy or a boss. hurt returns
 * whatever Field.hurt decides instead of running its own damage code. updateDespawn returns at
 * once, so that check never removes them. Every other Pixelmon entity runs both methods unchanged.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.field.Field;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** 필드 적과 보스는 피해를 Field.hurt 로 처리하고 디스폰하지 않는다. */
@Mixin(value = PixelmonEntity.class, remap = false)
public abstract class FieldBossMixin {

    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$fieldHurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        PixelmonEntity self = (PixelmonEntity)(Object)this;
        if (Field.enemy(self) || Field.boss(self)) {
            // Setting a return value at HEAD cancels the original hurt, so only Field.hurt handles
            // the damage and its result becomes hurt's answer.
            cir.setReturnValue(Field.hurt(self, source, amount));
        }
    }

    @Inject(method = "updateDespawn", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$fieldKeep(CallbackInfo ci) {
        PixelmonEntity self = (PixelmonEntity)(Object)this;
        // Same test as in fieldHurt, so any entity whose damage is routed to Field.hurt is also
        // kept from despawning.
        if (Field.enemy(self) || Field.boss(self)) ci.cancel();
    }
}
