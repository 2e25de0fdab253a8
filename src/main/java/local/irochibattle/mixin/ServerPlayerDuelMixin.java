/*
 * On the server, lets two players harm each other whenever Duel.between reports them dueling;
 * otherwise the usual canHarmPlayer rules decide.
 */
package local.irochibattle.mixin;

import local.irochibattle.field.Duel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerDuelMixin {

    @Inject(method = "canHarmPlayer", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$duel(Player other, CallbackInfoReturnable<Boolean> info) {
        // Only forces true; a false result from Duel.between leaves the original check to run.
        if (Duel.between((ServerPlayer) (Object) this, other)) info.setReturnValue(true);
    }
}
