/* Stand-in for Pixelmon's PlayerParticipant: a player's side in a battle, with the player's party. */
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.battles.tasks.BattleMessagePacket;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class PlayerParticipant extends BattleParticipant {
    public final ServerPlayer player;
    private Component freeRoamKey;

    public PlayerParticipant(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public LivingEntity getEntity() {
        return player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public PlayerPartyStorage getStorage() {
        return PlayerPartyStorage.of(player);
    }

    /** The key the player is told toggles free movement. */
    public void setFreeRoamKey(Component key) {
        this.freeRoamKey = key;
    }

    /** The message (a translation key and its arguments) joins the player's battle messages. */
    @Override
    public void sendBattleMessage(String key, Object... args) {
        sendPacket(new BattleMessagePacket(Component.translatable(key, args)));
    }

    public void sendPacket(PixelmonPacket packet) {
        NetworkHelper.sendPacket(player, packet);
    }
}
