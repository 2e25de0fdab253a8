/* Stand-in for Pixelmon's Stats: one form of a species, with its types, egg groups, abilities, size and growth (mean 1). */
package com.pixelmonmod.pixelmon.api.pokemon.species;

import com.pixelmonmod.pixelmon.api.pokemon.species.parameters.Movement;
import com.pixelmonmod.pixelmon.api.pokemon.species.stat.ImmutableBattleStats;
import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.api.pokemon.egg.EggGroup;
import com.pixelmonmod.pixelmon.api.pokemon.growth.GrowthData;
import com.pixelmonmod.pixelmon.api.pokemon.species.dimensions.Dimensions;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;

import net.minecraft.core.Holder;

public class Stats {
    private final String name;
    private final List<Holder<Type>> types;
    private final List<EggGroup> eggGroups = new ArrayList<>();
    private final Abilities abilities = new Abilities();
    private Dimensions dimensions = new Dimensions(1, 1);
    private final GrowthData growthData = new GrowthData(1);
    private Movement movement = new Movement(false);
    /** The species this form belongs to (set by the species). */
    Species parentSpecies;
    private ImmutableBattleStats battleStats = new ImmutableBattleStats();

    public Stats(String name, List<Holder<Type>> types) {
        this.name = name;
        this.types = types;
    }

    /** A form of that species with these types (as the factory makes one for a Pokémon read from data). */
    public Stats(Species parentSpecies, String name, List<Holder<Type>> types) {
        this(name, types);
        this.parentSpecies = parentSpecies;
    }

    public String getName() {
        return name;
    }

    public List<Holder<Type>> getTypes() {
        return types;
    }

    public List<EggGroup> getEggGroups() {
        return eggGroups;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Dimensions getDimensions() {
        return dimensions;
    }

    public Species getParentSpecies() {
        return parentSpecies;
    }

    public Movement getMovement() {
        return movement;
    }

    public void setMovement(Movement movement) {
        this.movement = movement;
    }

    public ImmutableBattleStats getBattleStats() {
        return battleStats;
    }

    public GrowthData getGrowthData() {
        return growthData;
    }
}
