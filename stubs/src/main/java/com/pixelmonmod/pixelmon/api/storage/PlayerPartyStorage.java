/*
 * Stand-in for Pixelmon's PlayerPartyStorage: a player's party. battle starts a battle with another
 * player's party, or tells the player which side has no Pokémon able to battle.
 */
package com.pixelmonmod.pixelmon.api.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.BattleType;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.battles.api.rules.BattleRules;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerPartyStorage {
    private static final Map<UUID, PlayerPartyStorage> PARTIES = new HashMap<>();

    public final List<Pokemon> party = new ArrayList<>();
    private final ServerPlayer player;

    private PlayerPartyStorage(ServerPlayer player) {
        this.player = player;
    }

    /** The player's party, made empty on first use (Pixelmon's storage keeps one per player). */
    public static PlayerPartyStorage of(ServerPlayer player) {
        return PARTIES.computeIfAbsent(player.getUUID(), id -> new PlayerPartyStorage(player));
    }

    private boolean canBattle() {
        return party.stream().anyMatch(pokemon -> !pokemon.isEgg());
    }

    public BattleController battle(ServerPlayer target, BattleType type, BattleRules rules) {
        if (!canBattle()) {
            player.sendSystemMessage(Component.literal("Player has no Pokémon to battle with."));
            return null;
        }
        if (!of(target).canBattle()) {
            player.sendSystemMessage(Component.literal("Target player has no Pokémon to battle with."));
            return null;
        }
        return new BattleController(false);
    }
}
