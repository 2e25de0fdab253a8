/* Stand-in for Pixelmon's BattleParticipant: a side's trainer (or wild Pokémon) in a battle, with the Pokémon it has out. */
package com.pixelmonmod.pixelmon.battles.controller.participants;

import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import net.minecraft.world.entity.LivingEntity;

public abstract class BattleParticipant {
    public final List<PixelmonWrapper> controlledPokemon = new ArrayList<>();
    /** The side: 0 or 1. */
    public int team;
    /** The battle this side is in, once it has started. */
    public BattleController bc;

    /** The battle starts with this side in it: the side and the Pokémon it has out belong to it. */
    public void startBattle(BattleController bc) {
        this.bc = bc;
        controlledPokemon.forEach(pokemon -> pokemon.bc = bc);
    }

    /** The entity that stands for this side in the world. */
    public abstract LivingEntity getEntity();

    /** Tells this side's trainer a battle message; a side no player stands for has no one to tell. */
    public void sendBattleMessage(String key, Object... args) {
    }
}
