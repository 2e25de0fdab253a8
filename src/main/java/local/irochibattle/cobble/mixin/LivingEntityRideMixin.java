/*
 * Adds a lazily created orientation controller to every living entity and changes several
 * behaviours while riding. Once the controller exists it ticks at the head of each entity tick,
 * and while it is active it changes how absMoveTo applies rotation. Riders of a mount that
 * RideHooks handles skip the in-wall check, and client-side picks can come from RideClientHelpers.
 * Air loss stops when RideMixinHelpers says the entity breathes on a submarine.
 */
package local.irochibattle.cobble.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.cobble.OrientationControllable;
import local.irochibattle.cobble.api.orientation.OrientationController;
import local.irochibattle.cobble.client.RideClientHelpers;
import local.irochibattle.cobble.ride.RideHooks;
import local.irochibattle.cobble.ride.RideMixinHelpers;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityRideMixin extends Entity implements OrientationControllable {
    @Unique
    private OrientationController irochibattle$orientationController;

    public LivingEntityRideMixin(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public OrientationController getOrientationController() {
        // Entities that never request a controller carry none and skip its tick.
        if (irochibattle$orientationController == null) {
            irochibattle$orientationController = new OrientationController((LivingEntity)(Object)this);
        }
        return irochibattle$orientationController;
    }

    @WrapOperation(method = "baseTick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;isInWall()Z"))
    private boolean irochibattle$preventMountSuffocation(LivingEntity entity, Operation<Boolean> original) {
        // Only the isInWall call inside baseTick is wrapped. Reporting false keeps the rider of a
        // handled mount from counting as inside a wall, while everyone else gets the original
        // result.
        if (!(entity.getVehicle() instanceof PixelmonEntity ride) || !RideHooks.handled(ride)) {
            return original.call(entity);
        }
        return false;
    }

    @Override
    public @NotNull HitResult pick(double maxDistance, float partialTicks, boolean includeFluid) {
        // On the server, or when passengerPick returns null, the normal Entity pick is used.
        HitResult fromPassenger = level().isClientSide()
                ? RideClientHelpers.passengerPick((LivingEntity)(Object)this, maxDistance, partialTicks, includeFluid) : null;
        return fromPassenger != null ? fromPassenger : super.pick(maxDistance, partialTicks, includeFluid);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void irochibattle$updateRenderOrientation(CallbackInfo ci) {
        if (irochibattle$orientationController != null) {
            irochibattle$orientationController.tick();
        }
    }

    /**
     * Matches Entity's five-argument absMoveTo, so living entities take this version.
     */
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        if (irochibattle$orientationController != null && irochibattle$orientationController.getActive()) {
            this.absMoveTo(x, y, z);
            // The active branch only wraps angles with %, which keeps the sign: a yaw of 370
            // becomes 10, -370 becomes -10, and a pitch of 120 stays 120.
            setYRot(yRot % 360);
            setXRot(xRot % 360);
            // Setting the previous-tick angles equal to the new ones makes render interpolation
            // start from the new orientation instead of blending from the old one.
            this.yRotO = this.getYRot();
            this.xRotO = this.getXRot();
        } else {
            this.absMoveTo(x, y, z);
            this.absRotateTo(yRot, xRot);
        }
    }

    @Inject(method = "decreaseAirSupply", at = @At("HEAD"), cancellable = true)
    private void irochibattle$conditionalWaterBreathing(int air, CallbackInfoReturnable<Integer> cir) {
        if (RideMixinHelpers.breathesOnSubmarine((LivingEntity)(Object)this)) {
            // Returning the unchanged air value skips the decrease, so air supply holds while the
            // condition is true.
            cir.setReturnValue(air);
        }
    }
}
