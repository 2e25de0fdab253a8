/*
 * For players, takes over entity event id 2: Kinetic.onHitEvent handles it, and the normal
 * handling is cancelled. Other ids, and entities that are not players, go through unchanged.
 */
package local.irochibattle.mixin;

import local.irochibattle.spear.Kinetic;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class SpearHitEventMixin {

    @Inject(method = "handleEntityEvent", at = @At("HEAD"), cancellable = true)
    private void irochibattle$kineticHit(byte id, CallbackInfo info) {
        if (id == 2 && (Object) this instanceof Player player) {
            Kinetic.onHitEvent(player);
            // Cancelling keeps the normal handling of id 2 from also running for players.
            info.cancel();
        }
    }
}
