/*
 * Changes how the packet sent to a spectator being removed from a battle is delivered. It goes
 * through NetworkHelper to the spectator's player, and is dropped when that player is null or has
 * already disconnected.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.battles.controller.StandardBattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.Spectator;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = StandardBattleController.class, remap = false)
public abstract class StandardBattleControllerMixin {

    @Redirect(method = "removeSpectator", remap = false, at = @At(value = "INVOKE",
            target = "Lcom/pixelmonmod/pixelmon/battles/controller/participants/Spectator;sendPacket(Lcom/pixelmonmod/pixelmon/comm/data/PixelmonPacket;)V"))
    private void irochiBattle$endSpectate(Spectator spectator, PixelmonPacket packet) {
        // Either guard skips sending entirely; a null player would otherwise make the
        // hasDisconnected call throw.
        if (spectator.player() == null || spectator.player().hasDisconnected()) return;
        NetworkHelper.sendPacket(spectator.player(), packet);
    }
}
