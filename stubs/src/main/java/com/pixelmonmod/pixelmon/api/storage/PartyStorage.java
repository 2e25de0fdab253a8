/* Stand-in for Pixelmon's PartyStorage: a party of up to six Pokémon, by slot; the first able one can be sent out. */
package com.pixelmonmod.pixelmon.api.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.entity.Entity;

public abstract class PartyStorage {
    public final List<Pokemon> party = new ArrayList<>();
    public boolean guiOpened;
    public boolean freeToMoveDuringBattle;

    /** The slots, empty ones as null. */
    public List<Pokemon> getAll() {
        return new ArrayList<>(party);
    }

    public Pokemon find(UUID uuid) {
        for (Pokemon pokemon : party) if (pokemon != null && pokemon.getUUID().equals(uuid)) return pokemon;
        return null;
    }

    /** Calls every Pokémon out back into its ball. */
    public void retrieveAll(String cause) {
        for (Pokemon pokemon : party) {
            if (pokemon != null && pokemon.getEntity() != null) pokemon.getEntity().retrieve(cause);
        }
    }

    /** Sends out the first Pokémon that can fight, next to the owner; null if none can. */
    public PixelmonEntity getAndSendOutFirstAblePokemon(Entity owner) {
        for (Pokemon pokemon : party) {
            if (pokemon != null && !pokemon.isEgg() && pokemon.getHealth() > 0) {
                return pokemon.getOrCreatePixelmon(owner.level(), owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 0);
            }
        }
        return null;
    }
}
