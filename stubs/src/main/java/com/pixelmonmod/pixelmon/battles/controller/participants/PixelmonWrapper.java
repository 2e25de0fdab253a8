/* Stand-in for Pixelmon's PixelmonWrapper: a Pokémon in a battle, its side, entity, stat stages and held item; fainting from battle damage costs friendship. */
package com.pixelmonmod.pixelmon.battles.controller.participants;

import java.util.UUID;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStats;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class PixelmonWrapper {
    public BattleController bc;
    public final Pokemon pokemon;
    private BattleParticipant participant;
    private final BattleStats battleStats = new BattleStats();
    /** True while a multi-hit move is between its hits. */
    public boolean inMultipleHit;
    private ResourceKey<Level> dimension;
    private int entityId = -1;

    public PixelmonWrapper(BattleController bc, Pokemon pokemon) {
        this.bc = bc;
        this.pokemon = pokemon;
    }

    /** The wrapper of a side's Pokémon, in the side's battle. */
    public PixelmonWrapper(BattleParticipant participant, Pokemon pokemon) {
        this(participant.bc, pokemon);
        this.participant = participant;
    }

    public void uponFaintingFromBattleDamage() {
        pokemon.decreaseFriendship(1);
    }

    public BattleParticipant getParticipant() {
        return participant;
    }

    public UUID getPokemonUUID() {
        return pokemon.getUUID();
    }

    public PixelmonEntity getEntity() {
        return pokemon.getEntity();
    }

    public Species getSpecies() {
        return pokemon.getSpecies();
    }

    public Stats getForm() {
        return pokemon.getForm();
    }

    public int getHealth() {
        return pokemon.getHealth();
    }

    public boolean isFainted() {
        return pokemon.isFainted();
    }

    public BattleStats getBattleStats() {
        return battleStats;
    }

    /** The held item as it works in battle (none when it cannot be used). */
    public Item getUsableHeldItem() {
        ItemStack held = pokemon.getHeldItem();
        return held.isEmpty() ? null : held.getItem();
    }

    /** Where the Pokémon's entity is now (it was moved or sent out again). */
    public void updateDimensionAndEntityID(ResourceKey<Level> dimension, int entityId) {
        this.dimension = dimension;
        this.entityId = entityId;
    }
}
