/*
 * Makes AbstractArrow.canHitEntity return false for field enemies before any vanilla check runs,
 * so arrows pass through them on both sides.
 */
package local.irochibattle.mixin;

import local.irochibattle.client.FieldView;
import local.irochibattle.field.Field;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** 화살이 필드 적에게 맞지 않게 한다. 클라이언트는 FieldView, 서버는 Field 로 적을 판별한다. */
@Mixin(AbstractArrow.class)
public abstract class FieldArrowMixin {

    @Inject(method = "canHitEntity", at = @At("HEAD"), cancellable = true)
    private void irochibattle$passEnemy(Entity target, CallbackInfoReturnable<Boolean> cir) {
        // The side comes from the target's level; non-enemies fall through to the original check
        // with its result untouched.
        if (target.level().isClientSide() ? FieldView.enemy(target) : Field.enemy(target)) {
            cir.setReturnValue(false);
        }
    }
}
