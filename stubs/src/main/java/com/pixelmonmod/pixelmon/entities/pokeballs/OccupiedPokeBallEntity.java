/* Stand-in for Pixelmon's OccupiedPokeBallEntity: a thrown ball with a Pokémon in it (sending it out). */
package com.pixelmonmod.pixelmon.entities.pokeballs;

import net.minecraft.world.entity.Entity;

public class OccupiedPokeBallEntity extends Entity {
}
