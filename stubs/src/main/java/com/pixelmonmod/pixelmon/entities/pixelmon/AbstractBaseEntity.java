/* Stand-in for Pixelmon's AbstractBaseEntity: the root of Pixelmon's entity chain, the entity that shows a Pokémon. */
package com.pixelmonmod.pixelmon.entities.pixelmon;

import java.util.UUID;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractBaseEntity extends Mob {
    protected Pokemon pokemon;

    protected AbstractBaseEntity(EntityType<? extends AbstractBaseEntity> type, Level level) {
        super(type, level);
    }

    /** An entity made by the stand-in host, with a fresh id. */
    protected AbstractBaseEntity(Level level) {
        super(level, UUID.randomUUID());
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public Stats getForm() {
        return pokemon.getForm();
    }

    public Species getSpecies() {
        return pokemon.getSpecies();
    }
}
