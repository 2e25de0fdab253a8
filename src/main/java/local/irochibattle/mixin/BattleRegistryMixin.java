package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.battles.SpectateEvent;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.StandardBattleController;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Releases the spectators of a battle when it is deregistered.
 */
@Mixin(value = BattleRegistry.class, remap = false)
public abstract class BattleRegistryMixin {

    /**
     * Removes each spectator from the battle, unregisters them and posts a stop-spectate event for them.
     *
     * @param controller battle controller being removed
     * @param info callback info
     */
    @Inject(method = "deRegisterBattle", at = @At("HEAD"), remap = false)
    private static void irochiBattle$dropSpectators(final BattleController controller, final CallbackInfo info) {
        if (!(controller instanceof final StandardBattleController battle) || battle.spectators == null || battle.spectators.isEmpty()) {
            return;
        }

        for (final var spectator : List.copyOf(battle.spectators.values())) {
            final var player = spectator.player();
            if (player == null) {
                continue;
            }

            battle.spectators.remove(player.getUUID());
            BattleRegistry.unregisterSpectator(player);
            Pixelmon.EVENT_BUS.post(new SpectateEvent.StopSpectate(player, controller));
        }
        battle.spectators.clear();
    }
}
