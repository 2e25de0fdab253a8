/*
 * Stand-in for Pixelmon's PlayerPartyStorage: a player's party. battle starts a battle with another
 * player's party, or tells the player which side has no Pokémon able to battle. The list's index is
 * the slot; an emptied slot holds null. The client keeps its own copy (ClientStorageManager).
 */
package com.pixelmonmod.pixelmon.api.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.BattleType;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.battles.api.rules.BattleRules;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class PlayerPartyStorage extends PartyStorage {
    private static final Map<UUID, PlayerPartyStorage> PARTIES = new HashMap<>();

    private final ServerPlayer player;
    private ItemStack lure = ItemStack.EMPTY;

    private PlayerPartyStorage(ServerPlayer player) {
        this.player = player;
    }

    /** The client's copy of its player's party. */
    public PlayerPartyStorage() {
        this(null);
    }

    /** The player's party, made empty on first use (Pixelmon's storage keeps one per player). */
    public static PlayerPartyStorage of(ServerPlayer player) {
        return PARTIES.computeIfAbsent(player.getUUID(), id -> new PlayerPartyStorage(player));
    }

    private boolean canBattle() {
        return party.stream().anyMatch(pokemon -> pokemon != null && !pokemon.isEgg());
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

    public Pokemon get(int slot) {
        return slot >= 0 && slot < party.size() ? party.get(slot) : null;
    }

    public Pokemon get(StoragePosition position) {
        return get(position.order);
    }

    public void set(StoragePosition position, Pokemon pokemon) {
        set(position.order, pokemon);
    }

    /** A Pokémon that joins a player's party belongs to that player. */
    private void set(int slot, Pokemon pokemon) {
        if (pokemon != null && player != null) {
            pokemon.setOwnerPlayerUUID(player.getUUID());
        }
        while (party.size() <= slot) {
            party.add(null);
        }
        party.set(slot, pokemon);
    }

    public void swap(int first, int second) {
        Pokemon moved = get(first);
        set(first, get(second));
        set(second, moved);
    }

    public int countPokemon() {
        return (int) party.stream().filter(Objects::nonNull).count();
    }

    /** The lure item in the party's lure slot, empty when there is none. */
    public ItemStack getLureStack() {
        return lure;
    }

    public void setLureStack(ItemStack lure) {
        this.lure = lure;
    }
}
