/* Stand-in for Pixelmon's PixelmonEntity: a Pokémon in the world, sized by its form, wild until owned. */
package com.pixelmonmod.pixelmon.entities.pixelmon;

import java.util.UUID;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.PokemonRetrievedEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTier;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.comm.packetHandlers.evolution.EvolutionStage;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PixelmonEntity extends AbstractHoldsItemsEntity implements PlayerRideableJumping {
    /** The battle the Pokémon fights in, or null. */
    public BattleController battleController;
    /** Ticks the evolution glow has faded for. */
    public int fadeCount;
    private EvolutionStage evoStage = EvolutionStage.None;
    /** The jump the rider asked for last (0 to 100). */
    private int jumpPower;
    private UUID ownerUUID;
    private BossTier bossTier;
    private boolean disableNametag;
    private float[] renderColor = {1, 1, 1, 1};

    public PixelmonEntity(Level level, Pokemon pokemon) {
        super(level);
        setPokemon(pokemon);
    }

    /** An entity whose Pokémon is set later (a statue). */
    protected PixelmonEntity(Level level) {
        super(level);
    }

    /** The entity shows this Pokémon from now on, at its form's size. */
    public void setPokemon(Pokemon pokemon) {
        this.pokemon = pokemon;
        bbWidth = (float) pokemon.getForm().getDimensions().getWidth();
        bbHeight = (float) pokemon.getForm().getDimensions().getHeight();
    }

    /** Its wrapper in the battle it fights in, or null. */
    public PixelmonWrapper getPixelmonWrapper() {
        if (battleController == null) return null;
        for (PixelmonWrapper wrapper : battleController.getActivePokemon()) if (wrapper.pokemon == pokemon) return wrapper;
        return null;
    }

    /** A Pokémon out of battle takes damage like any mob. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return super.hurt(source, amount);
    }

    /** A Pokémon in water floats up; on the server a wild one may despawn. */
    @Override
    public void tick() {
        super.tick();
        if (isInWater()) floatEntity();
        if (!level().isClientSide && !isRemoved()) updateDespawn();
    }

    /** A ridden Pokémon turns where its rider looks. */
    @Override
    public void baseTick() {
        super.baseTick();
        Entity rider = getControllingPassenger();
        if (rider != null) setYRot(rider.getYRot());
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return super.mobInteract(player, hand);
    }

    /** Keeps a Pokémon in water near the surface: it rises. */
    public void floatEntity() {
        setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
    }

    /** Riders get off under water, as with other mounts. */
    @Override
    public boolean dismountsUnderwater() {
        return true;
    }

    @Override
    public boolean canStandOnFluid(FluidState fluid) {
        return false;
    }

    @Override
    public void onPlayerJump(int jumpPower) {
        this.jumpPower = jumpPower;
    }

    public boolean hasOwner() {
        return ownerUUID != null;
    }

    /** Called back into its ball: Pixelmon's event bus is told (PokemonRetrievedEvent.Pre, with its owner and the cause), then the entity leaves the world. */
    public void retrieve(String cause) {
        Pixelmon.EVENT_BUS.post(new PokemonRetrievedEvent.Pre(getOwner(), pokemon, cause));
        discard();
    }

    public BattleController getBattleController() {
        return battleController;
    }

    public EvolutionStage getEvoStage() {
        return evoStage;
    }

    public void setEvoStage(EvolutionStage evoStage) {
        this.evoStage = evoStage;
    }

    /** How near a player keeps a wild Pokémon, in blocks. */
    private static final double DESPAWN_RANGE = 128;

    /** A wild Pokémon out of battle that no player of the server is near, in its level, leaves the world. */
    public void updateDespawn() {
        if (hasOwner() || battleController != null || getServer() == null) return;
        for (Player player : getServer().getPlayerList().players) {
            if (player.level() == level() && player.distanceToSqr(this) < DESPAWN_RANGE * DESPAWN_RANGE) return;
        }
        discard();
    }

    /** The entity's name: its species. */
    public Component getDisplayName() {
        return Component.literal(pokemon.getSpecies().getName());
    }

    /** The entity's name: its Pokémon's (the nickname, else the species), once it has one. */
    @Override
    public Component getName() {
        return pokemon != null ? pokemon.getDisplayName() : super.getName();
    }

    /** The Pokémon's nickname, else its species. */
    public Component getNickname() {
        return pokemon.getDisplayName();
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID owner) {
        this.ownerUUID = owner;
    }

    /** The owner when they are in the same level; null for a wild Pokémon. */
    public LivingEntity getOwner() {
        return ownerUUID == null ? null : level.getPlayerByUUID(ownerUUID);
    }

    public BossTier getBossTier() {
        return bossTier;
    }

    public boolean isDisableNametag() {
        return disableNametag;
    }

    public void setDisableNametag(boolean disableNametag) {
        this.disableNametag = disableNametag;
    }

    public void setRenderColor(float[] renderColor) {
        this.renderColor = renderColor;
    }

    /** Pixelmon's entity type of Pokémon, which players track from eight chunks away. */
    public static final net.minecraft.world.entity.EntityType<PixelmonEntity> TYPE = net.minecraft.world.entity.EntityType.Builder
            .<PixelmonEntity>of((type, level) -> new PixelmonEntity(level), net.minecraft.world.entity.MobCategory.MISC).clientTrackingRange(8).build("pixelmon");

    @Override
    public net.minecraft.world.entity.EntityType<?> getType() {
        return TYPE;
    }
}
