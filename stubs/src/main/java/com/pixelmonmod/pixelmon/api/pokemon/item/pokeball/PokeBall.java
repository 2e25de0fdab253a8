/* Stand-in for Pixelmon's PokeBall: a kind of ball, by name. */
package com.pixelmonmod.pixelmon.api.pokemon.item.pokeball;

public class PokeBall {
    private final String name;

    public PokeBall(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
