/*
 * Lets Linger delay entity removals on the client and clear space before new entities are added.
 */
package local.irochibattle.mixin;

import local.irochibattle.client.Linger;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Offers each client-side entity removal and arrival to {@link Linger}. */
@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {

    /**
     * If Linger.keep returns true, the removal is cancelled, so the entity stays in the client
     * level under that id.
     */
    @Inject(method = "removeEntity", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$linger(int id, Entity.RemovalReason reason, CallbackInfo info) {
        if (Linger.keep((ClientLevel) (Object) this, id, reason)) info.cancel();
    }

    /**
     * This hook cannot cancel, so makeRoom always runs first and vanilla then adds the entity.
     */
    @Inject(method = "addEntity", at = @At("HEAD"))
    private void irochiBattle$makeRoom(Entity entity, CallbackInfo info) {
        Linger.makeRoom((ClientLevel) (Object) this, entity);
    }
}
