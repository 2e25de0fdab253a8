/* Stand-in for Pixelmon's PokemonFactory: a Pokémon read back from a tag (keys species, dex, level, shiny, nickname). */
package com.pixelmonmod.pixelmon.api.pokemon;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public final class PokemonFactory {
    private PokemonFactory() {
    }

    public static Pokemon create(CompoundTag tag, HolderLookup.Provider registries) {
        Pokemon pokemon = PokemonBuilder.builder().species(tag.getInt("dex")).species(tag.getString("species")).build();
        if (pokemon == null) {
            return null;
        }
        pokemon.setLevel(Math.max(1, tag.getInt("level")));
        pokemon.setShiny(tag.getBoolean("shiny"));
        if (tag.contains("nickname")) {
            pokemon.setNickname(Component.literal(tag.getString("nickname")));
        }
        return pokemon;
    }
}
