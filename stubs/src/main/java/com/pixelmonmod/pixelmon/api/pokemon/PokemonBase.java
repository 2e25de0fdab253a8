/* Stand-in for Pixelmon's PokemonBase: the plain description of a Pokémon (its species, in its default form) that a Pokémon is made from. */
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

public class PokemonBase {
    private final Species species;

    public PokemonBase(Species species) {
        this.species = species;
    }

    public Pokemon toPokemon() {
        return new Pokemon(species, species.getDefaultForm());
    }
}
