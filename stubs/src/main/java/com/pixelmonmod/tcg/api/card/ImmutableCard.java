/* Stand-in for the TCG's ImmutableCard: a card of the card registry, Pokémon, energy or trainer. */
package com.pixelmonmod.tcg.api.card;

public class ImmutableCard {
    private final String name;
    private final boolean pokemon;
    private final boolean energy;

    public ImmutableCard(String name, boolean pokemon, boolean energy) {
        this.name = name;
        this.pokemon = pokemon;
        this.energy = energy;
    }

    public boolean isPokemonCard() {
        return pokemon;
    }

    public boolean isEnergy() {
        return energy;
    }

    @Override
    public String toString() {
        return name;
    }
}
