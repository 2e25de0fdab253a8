/* Stand-in for Pixelmon's EvolutionQuery: a Pokémon evolving for its owner, stage by stage; accept lets it go on. */
package com.pixelmonmod.pixelmon.entities.pixelmon.helpers;

import java.util.UUID;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.comm.packetHandlers.evolution.EvolutionStage;

import net.minecraft.server.level.ServerPlayer;

public class EvolutionQuery {
    private final ServerPlayer player;
    private final Pokemon pokemon;
    public final UUID pokemonUUID;
    private final boolean normalEvolution;
    private EvolutionStage stage = EvolutionStage.PreChoice;
    private int ticks;

    public EvolutionQuery(ServerPlayer player, Pokemon pokemon, boolean normalEvolution) {
        this.player = player;
        this.pokemon = pokemon;
        this.pokemonUUID = pokemon.getUUID();
        this.normalEvolution = normalEvolution;
        synchronized (EvolutionQueryList.queryList) {
            EvolutionQueryList.queryList.add(this);
        }
    }

    /** The owner said yes: the animation starts. */
    protected void accept() {
        stage = EvolutionStage.PreAnimation;
        ticks = 0;
    }

    /** Moves through the animation stages; at the end the query is done. */
    protected void tick() {
        if (stage != EvolutionStage.PreAnimation && stage != EvolutionStage.PostAnimation) return;
        if (++ticks < stage.ticks) return;
        ticks = 0;
        stage = stage == EvolutionStage.PreAnimation ? EvolutionStage.PostAnimation : EvolutionStage.End;
        if (stage == EvolutionStage.End) {
            synchronized (EvolutionQueryList.queryList) {
                EvolutionQueryList.queryList.remove(this);
            }
        }
    }
}
