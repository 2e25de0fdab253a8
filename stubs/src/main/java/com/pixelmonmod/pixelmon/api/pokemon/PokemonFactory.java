/*
 * Stand-in for Pixelmon's PokemonFactory: a Pokémon read back from a tag (keys species, dex, level,
 * shiny, nickname, ability, health (else its max health at its level); ivs and evs as six comma-separated numbers; moves as up to
 * four comma-separated move names, each at full PP, where names the move data lacks are left out; the stand-in keeps no species data,
 * so types names the form's types, looked up in the registries given, where unknown ones are left out).
 */
package com.pixelmonmod.pixelmon.api.pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.pixelmonmod.pixelmon.api.battles.attack.AttackRegistry;
import com.pixelmonmod.pixelmon.api.pokemon.ability.Ability;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.pokemon.stats.StatStore;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class PokemonFactory {
    private PokemonFactory() {
    }

    public static Pokemon create(CompoundTag tag, HolderLookup.Provider registries) {
        Pokemon built = PokemonBuilder.builder().species(tag.getInt("dex")).species(tag.getString("species")).build();
        if (built == null) {
            return null;
        }
        List<Holder<Type>> types = new ArrayList<>();
        for (String type : tag.getString("types").split(",")) {
            if (!type.isBlank()) {
                registries.holder(ResourceKey.<Type>create(Type.FIRE.registryKey(), ResourceLocation.fromNamespaceAndPath("pixelmon", type.trim())))
                        .ifPresent(types::add);
            }
        }
        Pokemon pokemon = new Pokemon(built.getSpecies(), new Stats(built.getSpecies(), built.getForm().getName(), types));
        pokemon.setLevel(Math.max(1, tag.getInt("level")));
        pokemon.setHealth(tag.contains("health") ? tag.getInt("health") : pokemon.getMaxHealth());
        pokemon.setShiny(tag.getBoolean("shiny"));
        // gender: male or female; a Pokémon without one is genderless.
        if (tag.contains("gender")) {
            pokemon.setGender(Gender.valueOf(tag.getString("gender").toUpperCase(Locale.ROOT)));
        }
        if (tag.contains("nickname")) {
            pokemon.setNickname(Component.literal(tag.getString("nickname")));
        }
        if (tag.contains("ability")) {
            pokemon.setAbility(new Ability(tag.getString("ability")));
        }
        for (String move : tag.getString("moves").split(",")) {
            ImmutableAttack known = move.isBlank() ? null : AttackRegistry.find(move, registries);
            if (known != null && pokemon.getMoveset().size() < 4) {
                pokemon.getMoveset().add(new Attack(known));
            }
        }
        stats(pokemon.getIVs(), tag.getString("ivs"));
        stats(pokemon.getEVs(), tag.getString("evs"));
        return pokemon;
    }

    private static void stats(StatStore store, String values) {
        String[] parts = values.split(",");
        for (int i = 0; i < parts.length && i < BattleStatsType.values().length; i++) {
            if (!parts[i].isBlank()) {
                store.setStat(BattleStatsType.values()[i], Integer.parseInt(parts[i].trim()));
            }
        }
    }
}
