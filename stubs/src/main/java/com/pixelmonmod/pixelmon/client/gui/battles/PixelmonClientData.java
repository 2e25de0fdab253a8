/* Stand-in for Pixelmon's PixelmonClientData: a Pokémon in battle as the client is told it (health, level, status, moves), written to and read from packets. */
package com.pixelmonmod.pixelmon.client.gui.battles;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.common.util.concurrent.AtomicDouble;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;

import net.minecraft.core.Holder;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PixelmonClientData {
    public UUID pokemonUUID;
    public Component nickname = Component.empty();
    public Species species;
    public String form = "";
    public short gender;
    public int level = 1;
    public final AtomicDouble health = new AtomicDouble();
    public int maxHealth;
    public int status = -1;
    public float expFraction;
    public int shields;
    public int maxShields;
    public boolean isSwitchingIn;
    public List<Attack> moveset = new ArrayList<>();
    /** The types of its form (the stand-in's species keep none, so they come from the Pokémon it was made from). */
    private List<Holder<Type>> types = List.of();

    public PixelmonClientData() {
    }

    /** What the client is told of a Pokémon in the battle. */
    public PixelmonClientData(PixelmonWrapper pokemon) {
        this(pokemon.pokemon);
    }

    /** What the client is told of a Pokémon (a party one, or one in a battle). */
    public PixelmonClientData(Pokemon pokemon) {
        this(pokemon.getUUID(), pokemon.getDisplayName(), pokemon.getPokemonLevel(), pokemon.getHealth(), pokemon.getMaxHealth());
        this.species = pokemon.getSpecies();
        this.form = pokemon.getForm().getName();
        this.types = pokemon.getForm().getTypes();
        this.gender = (short) pokemon.getGender().ordinal();
        this.moveset = new ArrayList<>(pokemon.getMoveset());
        this.expFraction = (float) pokemon.getExperience() / pokemon.getExperienceToLevelUp();
    }

    public PixelmonClientData(UUID pokemonUUID, Component nickname, int level, double health, int maxHealth) {
        this.pokemonUUID = pokemonUUID;
        this.nickname = nickname;
        this.level = level;
        this.health.set(health);
        this.maxHealth = maxHealth;
    }

    public MutableComponent getDisplayName() {
        return nickname.copy();
    }

    /** The types of the form it is in. */
    public List<Holder<Type>> getTypes() {
        return types;
    }

    /** What a packet carries of it: who it is and how it stands. */
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeUUID(pokemonUUID);
        buffer.writeUtf(nickname.getString());
        buffer.writeVarInt(level);
        buffer.writeDouble(health.get());
        buffer.writeVarInt(maxHealth);
        buffer.writeVarInt(status);
    }

    public static PixelmonClientData decode(FriendlyByteBuf buffer) {
        PixelmonClientData data = new PixelmonClientData(buffer.readUUID(), Component.literal(buffer.readUtf()),
                buffer.readVarInt(), buffer.readDouble(), buffer.readVarInt());
        data.status = buffer.readVarInt();
        return data;
    }
}
