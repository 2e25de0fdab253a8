/*
 * Lets RideHooks decide whether a client entity uses its flying model, before FlyingModelPredicate
 * runs its own test.
 */
package local.irochibattle.cobble.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.type.FlyingModelPredicate;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import local.irochibattle.cobble.ride.RideHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FlyingModelPredicate.class, remap = false)
public abstract class FlyingModelPredicateRideMixin {
    @Inject(method = "shouldUseModel", at = @At("HEAD"), cancellable = true, remap = false)
    private void irochibattle$ridePose(AbstractClientEntity entity, CallbackInfoReturnable<Boolean> cir) {
        Boolean shouldUseFlyingModel = RideHooks.flyingModel(entity);
        // Null means RideHooks has no answer, so the original predicate runs. A true or false
        // value is returned at once and the original body is skipped.
        if (shouldUseFlyingModel != null) {
            cir.setReturnValue(shouldUseFlyingModel);
        }
    }
}
