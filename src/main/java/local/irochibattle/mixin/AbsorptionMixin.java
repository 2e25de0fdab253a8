/*
 * Wraps the Math.max call in onEffectStarted and scales its second argument by Balance.of and
 * Tower.absorbScale for the affected entity.
 */
package local.irochibattle.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import local.irochibattle.field.Balance;
import local.irochibattle.field.Tower;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.minecraft.world.effect.AbsorptionMobEffect")
public abstract class AbsorptionMixin {

    @WrapOperation(
            method = "onEffectStarted",
            at = @At(value = "INVOKE", target = "Ljava/lang/Math;max(FF)F")
    )
    private float irochibattle$absorb(final float current, final float added,
            final Operation<Float> operation, @Local(argsOnly = true) final LivingEntity entity) {
        // Only the added amount is scaled, and the max against the current amount still runs. For
        // example, added 4 with factors 0.5 and 1.5 gives max(current, 3.0).
        return operation.call(current, (float)(added * Balance.of(entity) * Tower.absorbScale(entity)));
    }
}
