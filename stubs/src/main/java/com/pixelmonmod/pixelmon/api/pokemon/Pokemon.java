/*
 * Stand-in for Pixelmon's Pokemon: one Pokémon's data. A new one is level 1, genderless, in a
 * Poké Ball, with the first nature (hardy), no ability until its data names one, ordinary growth, no moves, held item or owner,
 * at its max health.
 */
package com.pixelmonmod.pixelmon.api.pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.pokemon.ability.Ability;
import com.pixelmonmod.pixelmon.api.pokemon.growth.Growth;
import com.pixelmonmod.pixelmon.api.pokemon.item.pokeball.PokeBall;
import com.pixelmonmod.pixelmon.api.pokemon.ribbon.Ribbon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.Palette;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.api.pokemon.stats.StatStore;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Pokemon {
    private final Species species;
    private final Stats form;
    private final UUID uuid = UUID.randomUUID();
    private PaletteProperties palette;
    private PixelmonEntity entity;
    private int level = 1;
    private int experience;
    private int friendship;
    private int health;
    private boolean egg;
    private Ribbon displayedRibbon;
    private boolean shiny;
    private boolean unbreedable;
    private Component nickname;
    private UUID ownerPlayerUUID;
    private Gender gender = Gender.NONE;
    private final List<String> flags = new ArrayList<>();
    private final StatStore ivs = new StatStore();
    private final StatStore evs = new StatStore();
    private final List<Attack> moveset = new ArrayList<>();
    private ItemStack heldItem = ItemStack.EMPTY;
    private PokeBall ball = new PokeBall("poke_ball");
    private Nature nature = new Nature("hardy");
    private Ability ability = new Ability("");
    private Holder<Growth> growth = Holder.direct(new Growth("ordinary"));

    public Pokemon(Species species, Stats form) {
        this.species = species;
        this.form = form;
        this.health = getMaxHealth();
    }

    public Species getSpecies() {
        return species;
    }

    public Stats getForm() {
        return form;
    }

    public PaletteProperties getPalette() {
        return palette;
    }

    public void setPalette(Palette palette) {
        this.palette = palette instanceof PaletteProperties properties ? properties : new PaletteProperties(palette.getName());
    }

    /** The nickname, else the species' name (the host loads no language to translate it). */
    public MutableComponent getDisplayName() {
        return nickname != null && !nickname.getString().isBlank() ? nickname.copy() : Component.literal(species.getName());
    }

    /** The display name with the title of a ribbon shown; the stand-in's Pokémon hold no ribbons. */
    public Component getDisplayNameWithRibbon() {
        return getDisplayName();
    }

    public Component getNickname() {
        return nickname;
    }

    public void setNickname(Component nickname) {
        this.nickname = nickname;
    }

    public int getPokemonLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The experience gained toward its next level. */
    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    /** The experience its level needs for the next (the medium fast group, level cubed: the stand-in keeps no species data). */
    public int getExperienceToLevelUp() {
        return (level + 1) * (level + 1) * (level + 1) - level * level * level;
    }

    public boolean isShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public UUID getOwnerPlayerUUID() {
        return ownerPlayerUUID;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public List<String> getFlags() {
        return flags;
    }

    public boolean isUnbreedable() {
        return unbreedable;
    }

    public ItemStack getHeldItem() {
        return heldItem;
    }

    public void setHeldItem(ItemStack heldItem) {
        this.heldItem = heldItem;
    }

    public UUID getUUID() {
        return uuid;
    }

    public int getHealth() {
        return health;
    }

    /** The entity showing this Pokémon while it is out. */
    public Optional<PixelmonEntity> getPixelmonEntity() {
        return Optional.ofNullable(entity).filter(out -> !out.isRemoved());
    }

    public PixelmonEntity getEntity() {
        return getPixelmonEntity().orElse(null);
    }

    /** The entity showing this Pokémon, made at the spot if it is not out (not yet in the level), owned by the Pokémon's owner. */
    public PixelmonEntity getOrCreatePixelmon(Level level, double x, double y, double z, float yaw, float pitch) {
        if (getEntity() == null) {
            entity = new PixelmonEntity(level, this);
            entity.setOwnerUUID(ownerPlayerUUID);
            entity.setPos(x, y, z);
            entity.setYRot(yaw);
            entity.setXRot(pitch);
        }
        return entity;
    }

    /** The entity showing this Pokémon, sent out into the level at the spot if it is not out. */
    public PixelmonEntity getOrSpawnPixelmon(Level level, double x, double y, double z, float yaw, float pitch) {
        boolean out = getEntity() != null;
        PixelmonEntity spawned = getOrCreatePixelmon(level, x, y, z, yaw, pitch);
        if (!out) level.addFreshEntity(spawned);
        return spawned;
    }

    /** The battle its entity fights in, or null. */
    public BattleController getBattleController() {
        PixelmonEntity out = getEntity();
        return out == null ? null : out.battleController;
    }

    /** Where its entity is now; the stand-in finds the entity itself, so nothing is kept. */
    public void updateDimensionAndEntityID(ResourceKey<Level> dimension, int entityId) {
    }

    /** A stat at the Pokémon's level: the form's base stat, scaled by level like Pixelmon's formula without IVs/EVs. */
    public int getStat(BattleStatsType stat) {
        int base = form.getBattleStats().getStat(stat);
        return stat == BattleStatsType.HP ? 2 * base * level / 100 + level + 10 : 2 * base * level / 100 + 5;
    }

    public int getMaxHealth() {
        return getStat(BattleStatsType.HP);
    }

    public void setHealthPercentage(float percent) {
        health = Math.round(getMaxHealth() * percent / 100F);
    }

    public void setHealth(int health) {
        this.health = health;
    }

    /** An egg never faints. */
    public boolean isFainted() {
        return !egg && health <= 0;
    }

    /** The sprite by dex number, shiny ones apart. */
    public ResourceLocation getSprite() {
        return ResourceLocation.fromNamespaceAndPath("pixelmon",
                "textures/sprites/" + (shiny ? "shinypokemon/" : "pokemon/") + species.getDex() + ".png");
    }

    public StatStore getIVs() {
        return ivs;
    }

    public StatStore getEVs() {
        return evs;
    }

    public List<Attack> getMoveset() {
        return moveset;
    }

    public PokeBall getBall() {
        return ball;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }

    public void decreaseFriendship(int amount) {
        friendship = Math.max(0, friendship - amount);
    }

    public boolean isEgg() {
        return egg;
    }

    public Ribbon getDisplayedRibbon() {
        return displayedRibbon;
    }

    public void setDisplayedRibbon(Ribbon ribbon) {
        displayedRibbon = ribbon;
    }

    public int getFriendship() {
        return friendship;
    }

    public Nature getNature() {
        return nature;
    }

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    public Holder<Growth> getGrowth() {
        return growth;
    }

    /** The player the Pokémon belongs to (Pixelmon's storage sets it when the Pokémon joins a party). */
    public void setOwnerPlayerUUID(UUID owner) {
        this.ownerPlayerUUID = owner;
    }
}
