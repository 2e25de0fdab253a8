/*
 * Hands an animation instance, together with its group id and channel, to Nearby.started once
 * playOnClients has broadcast its packet. Both shadowed fields are read straight from the instance
 * at that moment.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationInstance;

import java.util.Optional;
import java.util.UUID;

import local.irochibattle.battle.Nearby;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports animations played on clients to Nearby.
 */
@Mixin(value = ClientBattleAnimationInstance.class, remap = false)
public abstract class ClientBattleAnimationInstanceMixin {

    @Shadow(remap = false)
    private Optional<UUID> groupId;

    @Shadow(remap = false)
    private String channel;

    /**
     * Runs right after the packet has been broadcast to the battle.
     *
     * @param info callback info
     */
    @Inject(
            method = "playOnClients",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/battles/controller/BattleController;broadcastPacket(Lcom/pixelmonmod/pixelmon/comm/data/PixelmonPacket;)V",
                    shift = At.Shift.AFTER
            )
    )
    private void irochiBattle$nearby(final CallbackInfo info) {
        // Shift AFTER places this call after broadcastPacket returns, so Nearby only hears of an
        // animation whose packet was already sent. If broadcastPacket throws, this line never
        // runs.
        Nearby.started((ClientBattleAnimationInstance)(Object)this, this.groupId, this.channel);
    }
}
