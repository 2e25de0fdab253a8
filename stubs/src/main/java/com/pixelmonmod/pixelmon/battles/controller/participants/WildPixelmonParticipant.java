/* Stand-in for Pixelmon's WildPixelmonParticipant: a wild Pokémon's own side in a battle; its entity is the Pokémon. */
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.entity.LivingEntity;

public class WildPixelmonParticipant extends BattleParticipant {
    private final PixelmonEntity pixelmon;

    public WildPixelmonParticipant(PixelmonEntity pixelmon) {
        this.pixelmon = pixelmon;
        controlledPokemon.add(new PixelmonWrapper(this, pixelmon.getPokemon()));
    }

    @Override
    public LivingEntity getEntity() {
        return pixelmon;
    }
}
