/*
 * Adds ride state to every Player and changes two player behaviours while the vehicle is a
 * PixelmonEntity that RideHooks handles. Driver input, last sent driver input, ride rotations and
 * ride eye position are plain fields exposed through PlayerDuck and RidePassenger; this class only
 * stores them and other code reads and writes them. While on a handled ride, getDefaultDimensions
 * is forced to the standing size and the shift-to-dismount check inside rideTick is gated by the
 * ride.
 */
package local.irochibattle.cobble.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.cobble.duck.PlayerDuck;
import local.irochibattle.cobble.duck.RidePassenger;
import local.irochibattle.cobble.ride.RideHooks;
import local.irochibattle.cobble.ride.RideMixinHelpers;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stores the ride driver input and the rider's ride orientation on the player, and adjusts the rider's size and
 * shift-dismount while on a handled ride Pokémon.
 */
@Mixin(Player.class)
public abstract class PlayerRideMixin extends LivingEntity implements PlayerDuck, RidePassenger {
    /**
     * Null until setDriverInput is called, so readers must allow for null.
     */
    @Unique private Vector3f irochibattle$driverInput = null;
    /**
     * Also null until set; stored apart from the current input so the two can be compared.
     */
    @Unique private Vector3f irochibattle$lastSentDriverInput = null;
    /**
     * Rotations start at 0 and the eye position at Vec3.ZERO, so a read before any setter runs
     * returns these defaults.
     */
    @Unique private float irochibattle$rideXRot = 0f;
    @Unique private float irochibattle$rideYRot = 0f;
    @Unique private Vec3 irochibattle$rideEyePos = Vec3.ZERO;

    protected PlayerRideMixin(EntityType<? extends LivingEntity> entityType, Level level) {
        super(entityType, level);
    }

    /** Keep the rider at standing size while on a handled ride Pokémon. */
    @Inject(method = "getDefaultDimensions", at = @At("HEAD"), cancellable = true)
    private void irochibattle$standingWhileRiding(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // Every pose is replaced, crouching, swimming and sleeping included, so the rider's box
        // keeps standing size on a handled mount.
        if (!(this.getVehicle() instanceof PixelmonEntity p)) return;
        if (!RideHooks.handled(p)) return;
        cir.setReturnValue(RideMixinHelpers.standingDimensions());
    }

    /** On a handled ride, shift only dismounts when the ride allows it. */
    @WrapOperation(
            method = "rideTick()V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;wantsToStopRiding()Z")
    )
    private boolean irochibattle$delegateDismountToController(Player player, Operation<Boolean> original) {
        // Non-Pixelmon vehicles and unhandled rides keep the unchanged wantsToStopRiding check.
        if (!(this.getVehicle() instanceof PixelmonEntity p) || !RideHooks.handled(p)) {
            return original.call(player);
        }
        // The ride's check runs first and, through short-circuit, the original check only when the
        // ride allows shift dismount. Example: the ride forbids it, this returns false, and the
        // player stays mounted even while holding shift.
        return RideMixinHelpers.dismountOnShift(p) && original.call(player);
    }

    @Override
    public void setDriverInput(Vector3f input) {
        this.irochibattle$driverInput = input;
    }

    @Override
    public Vector3f getDriverInput() {
        return irochibattle$driverInput;
    }

    @Override
    public void setLastSentDriverInput(Vector3f input) {
        this.irochibattle$lastSentDriverInput = input;
    }

    @Override
    public Vector3f getLastSentDriverInput() {
        return irochibattle$lastSentDriverInput;
    }

    /**
     * The cobblemon$ names implement RidePassenger and must match that interface exactly; only the
     * backing fields use this mod's prefix.
     */
    @Override
    public float cobblemon$getRideXRot() {
        return this.irochibattle$rideXRot;
    }

    @Override
    public void cobblemon$setRideXRot(float rideXRot) {
        this.irochibattle$rideXRot = rideXRot;
    }

    @Override
    public float cobblemon$getRideYRot() {
        return this.irochibattle$rideYRot;
    }

    @Override
    public void cobblemon$setRideYRot(float rideYRot) {
        this.irochibattle$rideYRot = rideYRot;
    }

    @Override
    public Vec3 cobblemon$getRideEyePos() {
        return this.irochibattle$rideEyePos;
    }

    @Override
    public void cobblemon$setRideEyePos(Vec3 rideEyePos) {
        this.irochibattle$rideEyePos = rideEyePos;
    }
}
