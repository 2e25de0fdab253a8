package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.battles.tasks.BattleTaskPacket;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;

import local.irochibattle.client.FreeView;
import local.irochibattle.client.HitTiming;
import local.irochibattle.client.MoveEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the client battle manager: incoming tasks go to MoveEffects, incoming battle data to HitTiming, and
 * battle and spectate starts to Free View.
 */
@Mixin(value = ClientBattleManager.class, remap = false)
public abstract class ClientBattleManagerMixin {

    @Inject(method = "addBattleMessage(Lcom/pixelmonmod/pixelmon/battles/tasks/BattleTaskPacket;)V", at = @At("HEAD"), remap = false)
    private void irochiBattle$arrived(final BattleTaskPacket task, final CallbackInfo info) {
        MoveEffects.arrived(task);
    }

    /**
     * Hands the incoming battle data to HitTiming before the manager handles it.
     *
     * @param data party data
     * @param resetCases flag passed along with the data
     * @param info callback info
     */
    @Inject(method = "handlePokemonBattleData", at = @At("HEAD"), remap = false)
    private void irochiBattle$truth(final PixelmonClientData[] data, final boolean resetCases, final CallbackInfo info) {
        HitTiming.incoming(data);
    }

    /**
     * Tells Free View once the battle has started.
     *
     * @param info callback info
     */
    @Inject(method = "startBattle", at = @At("RETURN"), remap = false)
    private void irochiBattle$started(final CallbackInfo info) {
        FreeView.onBattleStart((ClientBattleManager)(Object)this);
    }

    /**
     * Lets Free View take over the spectate start; otherwise the spectator is not free to move during the battle.
     *
     * @param info callback info
     */
    @Inject(method = "startSpectate", at = @At("HEAD"), remap = false, cancellable = true)
    private void irochiBattle$spectate(final CallbackInfo info) {
        final var battle = (ClientBattleManager)(Object)this;

        if (FreeView.onSpectateStart(battle)) {
            info.cancel();
            return;
        }
        battle.freeToMoveDuringBattle = false;
    }
}
