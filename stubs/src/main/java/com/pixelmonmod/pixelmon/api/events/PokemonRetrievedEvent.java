/* Stand-in for Pixelmon's PokemonRetrievedEvent: a sent-out Pokémon is being called back (Pre), for its owner, with the cause. */
package com.pixelmonmod.pixelmon.api.events;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public class PokemonRetrievedEvent extends Event {
    private final Entity owner;
    private final Pokemon pokemon;
    private final String cause;

    protected PokemonRetrievedEvent(Entity owner, Pokemon pokemon, String cause) {
        this.owner = owner;
        this.pokemon = pokemon;
        this.cause = cause;
    }

    public Entity getOwner() {
        return owner;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public String getCause() {
        return cause;
    }

    public static class Pre extends PokemonRetrievedEvent {
        public Pre(Entity owner, Pokemon pokemon, String cause) {
            super(owner, pokemon, cause);
        }
    }
}
