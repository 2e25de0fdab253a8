/* Stand-in for Pixelmon's CaptureEvent: a player throws a ball to catch a Pokémon (StartCapture, cancellable). */
package com.pixelmonmod.pixelmon.api.events;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public class CaptureEvent extends Event {
    private final ServerPlayer player;
    private final Pokemon pokemon;

    protected CaptureEvent(ServerPlayer player, Pokemon pokemon) {
        this.player = player;
        this.pokemon = pokemon;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public static class StartCapture extends CaptureEvent implements net.neoforged.bus.api.ICancellableEvent {
        public StartCapture(ServerPlayer player, Pokemon pokemon) {
            super(player, pokemon);
        }
    }
}
