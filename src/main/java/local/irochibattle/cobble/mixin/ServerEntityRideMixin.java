/*
 * Piggybacks ride-state syncing on the server's per-entity tracker. After each sendChanges pass it
 * calls RideMixinHelpers.sendChanges with a SendState owned by this tracker, and when a player
 * starts tracking the entity it sends that player the current ride state through sendPairing.
 */
package local.irochibattle.cobble.mixin;

import local.irochibattle.cobble.ride.RideMixinHelpers;

import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sends extra ride state to tracking players after each change update and on pairing, via {@link RideMixinHelpers}. */
@Mixin(ServerEntity.class)
public abstract class ServerEntityRideMixin {
    @Shadow @Final private Entity entity;
    /**
     * One SendState per ServerEntity, created with the tracker and reused on every sendChanges
     * call, so whatever it records carries over between updates of the same entity.
     */
    @Unique private final RideMixinHelpers.SendState irochibattle$sendState = new RideMixinHelpers.SendState();

    @Inject(method = "sendChanges", at = @At("TAIL"))
    private void irochibattle$sendChanges(CallbackInfo ci) {
        RideMixinHelpers.sendChanges(this.entity, this.irochibattle$sendState);
    }

    @Inject(method = "addPairing", at = @At("TAIL"))
    private void irochibattle$addPairing(ServerPlayer player, CallbackInfo ci) {
        RideMixinHelpers.sendPairing(this.entity, player);
    }
}
