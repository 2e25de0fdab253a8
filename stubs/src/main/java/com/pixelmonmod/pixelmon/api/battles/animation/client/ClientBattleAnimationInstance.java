/* Stand-in for Pixelmon's ClientBattleAnimationInstance: a step played on the battle's clients, sent once as a packet. */
package com.pixelmonmod.pixelmon.api.battles.animation.client;

import java.util.Optional;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.BattleAnimationInstance;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.StartBattleAnimationActionPacket;

public class ClientBattleAnimationInstance extends BattleAnimationInstance {
    private Optional<UUID> groupId = Optional.empty();
    private String channel = "";
    private boolean sent;

    public ClientBattleAnimationInstance(BattleAnimationAction action, BattleAnimationContext context) {
        super(action, context);
    }

    @Override
    public void tick() {
        if (!sent) playOnClients();
        super.tick();
    }

    /** Sends the step to everyone in the battle. */
    public void playOnClients() {
        sent = true;
        if (controller() == null) return;
        controller().broadcastPacket(new StartBattleAnimationActionPacket(controller().battleIndex(), animationId(),
                groupId, channel, action(), Optional.ofNullable(user()).map(PixelmonWrapper::getPokemonUUID),
                Optional.ofNullable(target()).map(PixelmonWrapper::getPokemonUUID), Optional.empty(), Optional.empty()));
    }
}
