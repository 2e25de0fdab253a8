/* Stand-in for Pixelmon's OccupiedPokeBallEntity: a thrown ball with a Pokémon in it, sending it out where it lands. */
package com.pixelmonmod.pixelmon.entities.pokeballs;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class OccupiedPokeBallEntity extends Entity {
    private final Pokemon pokemon;

    public OccupiedPokeBallEntity(EntityType<?> type, Level level, Pokemon pokemon) {
        super(type, level);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }
}
