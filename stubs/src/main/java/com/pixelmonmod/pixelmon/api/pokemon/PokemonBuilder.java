/* Stand-in for Pixelmon's PokemonBuilder: a Pokémon of a species (by dex number or name), form and palette. */
package com.pixelmonmod.pixelmon.api.pokemon;

import java.util.List;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.Palette;

public class PokemonBuilder {
    private int dex;
    private String name = "";
    private String form = "";
    private String palette;

    public static PokemonBuilder builder() {
        return new PokemonBuilder();
    }

    public PokemonBuilder species(int dex) {
        this.dex = dex;
        return this;
    }

    public PokemonBuilder species(String name) {
        this.name = name;
        return this;
    }

    public PokemonBuilder form(String form) {
        this.form = form;
        return this;
    }

    public PokemonBuilder palette(String palette) {
        this.palette = palette;
        return this;
    }

    /** Null when no species was named; the stand-in keeps no species data, so the form has no types. */
    public Pokemon build() {
        if (dex <= 0 && name.isEmpty()) {
            return null;
        }
        // The default form is the species' own, so it knows its species.
        Species species = new Species(dex, name);
        Pokemon pokemon = new Pokemon(species, species.getDefaultForm().getName().equals(form) ? species.getDefaultForm() : new Stats(form, List.of()));
        if (palette != null) {
            pokemon.setPalette(new Palette(palette));
        }
        return pokemon;
    }
}
