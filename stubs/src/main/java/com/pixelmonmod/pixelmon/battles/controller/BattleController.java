/* Stand-in for Pixelmon's BattleController: a battle with its index, sides, spectators, field statuses and stored rules; it keeps what it is told. */
package com.pixelmonmod.pixelmon.battles.controller;

import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.context.StoredContext;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.Spectator;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class BattleController extends StoredContext {
    private static int nextIndex;

    private final boolean simulated;
    private final int battleIndex = nextIndex++;
    private final List<BattleParticipant> participants = new ArrayList<>();
    private final GlobalStatusController globalStatusController = new GlobalStatusController();
    /** The packets broadcast to everyone in the battle, in order. */
    public final List<PixelmonPacket> broadcast = new ArrayList<>();
    private boolean battleEnded;
    /** The turns the battle has gone through. */
    public int battleTurn;

    public BattleController(boolean simulated) {
        this.simulated = simulated;
    }

    public boolean isSimulatedBattle() {
        return simulated;
    }

    public boolean simulateMode() {
        return false;
    }

    public int battleIndex() {
        return battleIndex;
    }

    public List<BattleParticipant> participants() {
        return participants;
    }

    /** Every side's Pokémon that are out. */
    public List<PixelmonWrapper> getActivePokemon() {
        List<PixelmonWrapper> active = new ArrayList<>();
        for (BattleParticipant participant : participants) active.addAll(participant.controlledPokemon);
        return active;
    }

    public BattleParticipant getParticipantForEntity(Entity entity) {
        for (BattleParticipant participant : participants) if (participant.getEntity() == entity) return participant;
        return null;
    }

    public List<PlayerParticipant> getPlayers() {
        List<PlayerParticipant> players = new ArrayList<>();
        for (BattleParticipant participant : participants) if (participant instanceof PlayerParticipant player) players.add(player);
        return players;
    }

    /**
     * This stub's base battle always has no spectators, so isSpectating is false and
     * broadcastPacket reaches only player sides unless a subclass such as StandardBattleController
     * overrides this.
     */
    public List<Spectator> spectators() {
        return List.of();
    }

    public boolean isSpectating(ServerPlayer player) {
        for (Spectator spectator : spectators()) if (spectator.player() == player) return true;
        return false;
    }

    public GlobalStatusController globalStatusController() {
        return globalStatusController;
    }

    public boolean battleEnded() {
        return battleEnded;
    }

    /** The player's side gives up: the battle ends. */
    public void forfeitBattleForPlayerAndTheirTeam(BattleEndCause cause, ServerPlayer player) {
        // In this stub forfeiting only sets the ended flag for a matching player side; unlike
        // endBattle, no BattleEndEvent is posted and the battle stays in BattleRegistry.
        for (BattleParticipant participant : participants) {
            if (participant instanceof PlayerParticipant side && side.player == player) battleEnded = true;
        }
    }

    public void broadcastPacket(PixelmonPacket packet) {
        broadcast.add(packet);
        for (BattleParticipant participant : participants) {
            if (participant instanceof PlayerParticipant player) player.sendPacket(packet);
        }
        for (Spectator spectator : spectators()) spectator.sendPacket(packet);
    }

    /** The battle is over: Pixelmon posts BattleEndEvent and forgets the battle. */
    public void endBattle(BattleEndCause cause) {
        battleEnded = true;
        com.pixelmonmod.pixelmon.Pixelmon.EVENT_BUS.post(new com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent(this, cause));
        com.pixelmonmod.pixelmon.battles.BattleRegistry.deRegisterBattle(this);
    }

    /** The side of the player with this (profile) name, or null. */
    public PlayerParticipant getPlayer(String name) {
        for (PlayerParticipant player : getPlayers()) if (player.player.getGameProfile().getName().equals(name)) return player;
        return null;
    }
}
