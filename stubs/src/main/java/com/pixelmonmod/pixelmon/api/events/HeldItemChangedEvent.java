/* Stand-in for Pixelmon's HeldItemChangedEvent: a Pokémon's held item changed (Post: after the change), for its owner. */
package com.pixelmonmod.pixelmon.api.events;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class HeldItemChangedEvent extends Event {
    private final Player player;
    private final Pokemon pokemon;

    protected HeldItemChangedEvent(Player player, Pokemon pokemon) {
        this.player = player;
        this.pokemon = pokemon;
    }

    public Player getPlayer() {
        return player;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public static class Post extends HeldItemChangedEvent {
        public Post(Player player, Pokemon pokemon) {
            super(player, pokemon);
        }
    }
}
