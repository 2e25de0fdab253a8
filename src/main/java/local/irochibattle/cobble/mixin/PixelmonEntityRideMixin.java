/*
 * Mixes ride behaviour into PixelmonEntity: each movement, riding, jump, passenger and render
 * override asks RideHooks first and calls the inherited method only when the hook declines. A hook
 * declines in one of three ways: a null Float, Boolean or Vec3, a false return from the
 * action-style hooks, or the NOT_HANDLED sentinel for the controlling passenger, where null is
 * itself a real answer. Injections into tick, baseTick, floatEntity, dismountsUnderwater,
 * canStandOnFluid, onPlayerJump and mobInteract apply the same pattern to methods PixelmonEntity
 * declares itself. Per-entity ride state lives in a RideData created lazily and reached through
 * the RideHolder interface.
 */
package local.irochibattle.cobble.mixin;

import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractHoldsItemsEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.cobble.duck.RideHolder;
import local.irochibattle.cobble.entity.pokemon.RideData;
import local.irochibattle.cobble.ride.RideHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes how a {@link PixelmonEntity} moves and is ridden through {@link RideHooks}; mounts the hooks don't handle
 * fall through to the default behaviour.
 */
@Mixin(PixelmonEntity.class)
public abstract class PixelmonEntityRideMixin extends AbstractHoldsItemsEntity implements RideHolder {
    /**
     * Stays null until irochibattle$rideData() is first called, so read it only through that
     * accessor.
     */
    @Unique private RideData irochibattle$rideData;

    /**
     * Exists only so the class compiles against AbstractHoldsItemsEntity; Mixin does not merge
     * mixin constructors into the target, which keeps its own.
     */
    public PixelmonEntityRideMixin(EntityType<? extends AbstractHoldsItemsEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Unique
    private PixelmonEntity irochibattle$self() {
        // The cast goes through Object because the compiler sees this as the mixin class; at
        // runtime the code is merged into PixelmonEntity, so the cast succeeds.
        return (PixelmonEntity) (Object) this;
    }

    @Override
    public RideData irochibattle$rideData() {
        // Created on the first call and bound to this entity; every later call returns the same
        // instance.
        if (this.irochibattle$rideData == null) this.irochibattle$rideData = new RideData(this.irochibattle$self());
        return this.irochibattle$rideData;
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void irochibattle$postTick(CallbackInfo ci) {
        // Injected at TAIL, so the hook runs after the rest of the entity's tick has finished.
        RideHooks.postTick(this.irochibattle$self());
    }

    /** Hide the controlling passenger from {@code baseTick} while a ride handles this entity, so its ridden branch is skipped. */
    @Redirect(
            method = "baseTick",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/pixelmon/entities/pixelmon/PixelmonEntity;getControllingPassenger()Lnet/minecraft/world/entity/LivingEntity;")
    )
    private LivingEntity irochibattle$skipPixelmonRiding(PixelmonEntity pixelmon) {
        // Only this call inside baseTick sees null; every other caller still goes through the
        // getControllingPassenger override below, which this line also calls when the ride is not
        // handled.
        return RideHooks.handled(pixelmon) ? null : pixelmon.getControllingPassenger();
    }

    /** Skip Pixelmon's floating while a handled ride has a controlling passenger. */
    @Inject(method = "floatEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private void irochibattle$skipFloatWhileRidden(CallbackInfo ci) {
        // Both checks are needed: a handled mount with no controlling passenger still floats
        // normally. remap = false because floatEntity is declared by Pixelmon, not a mapped
        // Minecraft method.
        if (this.hasControllingPassenger() && RideHooks.handled(this.irochibattle$self())) ci.cancel();
    }

    @Override
    public void travel(Vec3 input) {
        // True means the ride moved the entity itself; false falls back to the inherited travel
        // with the same input.
        if (!RideHooks.travel(this.irochibattle$self(), input)) super.travel(input);
    }

    /** Lets the ride prepare before each move. */
    @Override
    public void move(MoverType type, Vec3 motion) {
        // The hook runs before every move call, ridden or not, and cannot cancel or alter the
        // motion passed to super.
        RideHooks.preMove(this.irochibattle$self());
        super.move(type, motion);
    }

    @Override
    protected void tickRidden(Player player, Vec3 input) {
        // False from the hook falls through to the inherited ridden tick with the same player and
        // input.
        if (!RideHooks.tickRidden(this.irochibattle$self(), player, input)) super.tickRidden(player, input);
    }

    /** The ride may supply the rider's steering input; otherwise the default applies. */
    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        Vec3 result = RideHooks.riddenInput(this.irochibattle$self(), player, input);
        // Any non-null result, even Vec3.ZERO, replaces the default input entirely; only null
        // falls through.
        return result != null ? result : super.getRiddenInput(player, input);
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        Float result = RideHooks.riddenSpeed(this.irochibattle$self(), player);
        // The Float is unboxed only on the non-null branch, so a null from the hook never throws
        // here.
        return result != null ? result : super.getRiddenSpeed(player);
    }

    @Override
    public float maxUpStep() {
        Float result = RideHooks.maxUpStep(this.irochibattle$self());
        // Null keeps the inherited step height; any non-null value, including 0, replaces it.
        return result != null ? result : super.maxUpStep();
    }

    @Override
    public double getDefaultGravity() {
        // Unlike the neighbouring overrides, the hook's value is used as is; it receives the
        // default gravity, so an unhandled ride gets whatever the hook returns, not super's value
        // directly.
        return RideHooks.gravity(this.irochibattle$self(), super.getDefaultGravity());
    }

    @Override
    public boolean isAffectedByFluids() {
        Boolean result = RideHooks.isAffectedByFluids(this.irochibattle$self());
        return result != null ? result : super.isAffectedByFluids();
    }

    @Override
    public boolean onGround() {
        // A non-null answer overrides the ground flag for every caller of onGround, not just ride
        // code.
        Boolean result = RideHooks.onGroundOverride(this.irochibattle$self());
        return result != null ? result : super.onGround();
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource damageSource) {
        Boolean result = RideHooks.landingFallDamage(this.irochibattle$self(), fallDistance, multiplier, damageSource);
        // A non-null result skips the inherited fall-damage path completely, so super applies no
        // damage in that case.
        return result != null ? result : super.causeFallDamage(fallDistance, multiplier, damageSource);
    }

    /** A handled ride can always sprint. */
    @Override
    public boolean canSprint() {
        // Short-circuits: super.canSprint is not consulted for a handled ride.
        return RideHooks.handled(this.irochibattle$self()) || super.canSprint();
    }

    @Inject(method = "dismountsUnderwater", at = @At("HEAD"), cancellable = true)
    private void irochibattle$dismountsUnderwater(CallbackInfoReturnable<Boolean> cir) {
        Boolean result = RideHooks.dismountsUnderwater(this.irochibattle$self());
        // Null leaves the callback untouched, so Pixelmon's own dismountsUnderwater body runs.
        if (result != null) cir.setReturnValue(result);
    }

    @Inject(method = "canStandOnFluid", at = @At("HEAD"), cancellable = true)
    private void irochibattle$canStandOnFluid(FluidState fluid, CallbackInfoReturnable<Boolean> cir) {
        Boolean result = RideHooks.canStandOnFluid(this.irochibattle$self());
        // The fluid is not passed on, so the hook gives one answer for every fluid type.
        if (result != null) cir.setReturnValue(result);
    }

    @Inject(method = "onPlayerJump", at = @At("HEAD"), cancellable = true)
    private void irochibattle$onPlayerJump(int jumpPower, CallbackInfo ci) {
        // True cancels, so Pixelmon's onPlayerJump body is skipped; false lets it run.
        if (RideHooks.onPlayerJump(this.irochibattle$self(), jumpPower)) ci.cancel();
    }

    @Override
    public boolean canJump() {
        Boolean result = RideHooks.canJump(this.irochibattle$self());
        return result != null ? result : super.canJump();
    }

    /** Route the rider's jump input to the ride when it handles it. */
    @Override
    public void handleStartJump(int jumpPower) {
        if (!RideHooks.handleStartJump(this.irochibattle$self())) super.handleStartJump(jumpPower);
    }

    @Override
    public void handleStopJump() {
        // False from the hook falls back to the inherited stop-jump handling.
        if (!RideHooks.handleStopJump(this.irochibattle$self())) super.handleStopJump();
    }

    @Override
    @Nullable public LivingEntity getControllingPassenger() {
        Object result = RideHooks.controllingPassenger(this.irochibattle$self());
        // A sentinel is used because null is a valid answer: a hook returning null reports no
        // controlling passenger to every caller, while NOT_HANDLED defers to super.
        if (result == RideHooks.NOT_HANDLED) return super.getControllingPassenger();
        // Any other result is cast unchecked; a value that is not a LivingEntity would throw
        // ClassCastException here.
        return (LivingEntity) result;
    }

    @Override
    public void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        // True means the hook placed the passenger; false keeps the inherited seat position.
        if (!RideHooks.positionRider(this.irochibattle$self(), passenger, moveFunction)) super.positionRider(passenger, moveFunction);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        Boolean result = RideHooks.canAddPassenger(this.irochibattle$self(), passenger);
        // Null falls through to the inherited rule; a non-null answer fully replaces it, allowing
        // or refusing the passenger.
        return result != null ? result : super.canAddPassenger(passenger);
    }

    @Override
    public boolean couldAcceptPassenger() {
        Boolean result = RideHooks.couldAcceptPassenger(this.irochibattle$self());
        // Checked separately from canAddPassenger, so a hook can answer the two questions
        // differently.
        return result != null ? result : super.couldAcceptPassenger();
    }

    @Override
    protected void addPassenger(Entity passenger) {
        // The pre hook runs before the passenger list changes and the post hook after, so each
        // sees the state on its own side of the change.
        RideHooks.preAddPassenger(this.irochibattle$self(), passenger);
        super.addPassenger(passenger);
        RideHooks.postAddPassenger(this.irochibattle$self(), passenger);
    }

    @Override
    protected void removePassenger(Entity passenger) {
        // Same ordering as addPassenger: the pre hook still sees the passenger attached, the post
        // hook sees it removed.
        RideHooks.preRemovePassenger(this.irochibattle$self(), passenger);
        super.removePassenger(passenger);
        RideHooks.postRemovePassenger(this.irochibattle$self(), passenger);
    }

    /** Where a dismounting passenger is placed, if the ride chooses a spot. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        Vec3 result = RideHooks.dismountLocation(this.irochibattle$self(), passenger);
        // Null keeps the inherited dismount spot.
        return result != null ? result : super.getDismountLocationForPassenger(passenger);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        Boolean result = RideHooks.shouldRenderAtSqrDistance(this.irochibattle$self(), distance);
        // distance is a squared distance, passed unchanged to the hook and to super.
        return result != null ? result : super.shouldRenderAtSqrDistance(distance);
    }

    /** A main-hand interaction may seat the player as a passenger instead of the usual interaction. */
    @Inject(method = "mobInteract", at = @At("HEAD"), cancellable = true)
    private void irochibattle$rideAsPassenger(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // Off-hand interactions never reach the hook; on success it returns SUCCESS and Pixelmon's
        // own mobInteract is skipped.
        if (hand == InteractionHand.MAIN_HAND && RideHooks.tryRideAsPassenger(this.irochibattle$self(), player)) {
            cir.setReturnValue(InteractionResult.SUCCESS);
        }
    }
}
