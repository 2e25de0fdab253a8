/*
 * Cancels the built-in movement handling, hover toggle and take-off of a Pixelmon entity whenever
 * RideHooks reports that entity as handled. Every other entity behaves as before. All three
 * injections run at the method head, so the original body is skipped entirely rather than partly
 * run.
 */
package local.irochibattle.cobble.mixin;

import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractMovesEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.List;

import local.irochibattle.cobble.ride.RideHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractMovesEntity.class)
public abstract class AbstractMovesEntityRideMixin {
    /**
     * An AbstractMovesEntity that is not a PixelmonEntity yields false without RideHooks being
     * consulted.
     */
    private boolean irochibattle$handled() {
        return (Object)this instanceof PixelmonEntity entity && RideHooks.handled(entity);
    }

    @Inject(method = "handleMovement", at = @At("HEAD"), cancellable = true, remap = false)
    private void irochibattle$handleMovement(List<?> moves, CallbackInfo ci) {
        if (irochibattle$handled()) {
            ci.cancel();
        }
    }

    @Inject(method = "toggleHover", at = @At("HEAD"), cancellable = true, remap = false)
    private void irochibattle$toggleHover(CallbackInfo ci) {
        if (irochibattle$handled()) {
            ci.cancel();
        }
    }

    @Inject(method = "takeOff", at = @At("HEAD"), cancellable = true, remap = false)
    private void irochibattle$takeOff(CallbackInfo ci) {
        if (irochibattle$handled()) {
            ci.cancel();
        }
    }
}
