/*
 * Drives the orientation controller of a ServerPlayer's vehicle when that vehicle is both
 * OrientationControllable and a handled mount. At the start of each rideTick the controller's
 * active flag is set from RideMixinHelpers.shouldUseCustomOrientation, and at the start of
 * stopRiding it is switched off; any other vehicle is left untouched.
 */
package local.irochibattle.cobble.mixin;

import local.irochibattle.cobble.OrientationControllable;
import local.irochibattle.cobble.ride.RideMixinHelpers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps a handled mount's orientation controller in step with the ride each ride tick, and deactivates it when the
 * player stops riding.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerRideMixin {
    @Inject(method = "rideTick", at = @At("HEAD"))
    private void irochibattle$updateOrientationControllerRideTick(CallbackInfo ci) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        Entity vehicle = self.getVehicle();
        if (!(vehicle instanceof OrientationControllable controllable)) return;
        if (!RideMixinHelpers.isHandledMount(vehicle)) return;

        // Set on every ride tick rather than once on mounting, so the flag follows changes in
        // shouldUseCustomOrientation during the ride.
        controllable.getOrientationController().setActive(RideMixinHelpers.shouldUseCustomOrientation(vehicle));
    }

    @Inject(method = "stopRiding", at = @At("HEAD"))
    private void irochibattle$resetOrientationOnDismount(CallbackInfo ci) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        // Injected at HEAD, so getVehicle still returns the mount here; once stopRiding's body has
        // run the player has no vehicle and the controller could not be reached.
        Entity vehicle = self.getVehicle();
        if (!(vehicle instanceof OrientationControllable controllable)) return;
        if (!RideMixinHelpers.isHandledMount(vehicle)) return;

        controllable.getOrientationController().setActive(false);
    }
}
