/* Stand-in for Pixelmon's EmptyPokeBallEntity: a thrown ball with no Pokémon in it, catching the wild one it hits. */
package com.pixelmonmod.pixelmon.entities.pokeballs;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EmptyPokeBallEntity extends Entity {
    public EmptyPokeBallEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
