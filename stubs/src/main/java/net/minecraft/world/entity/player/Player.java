/* Stand-in for Minecraft's Player: a living entity of a player's size, with a name and an inventory. */
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class Player extends LivingEntity {
    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();
    private final Abilities abilities = new Abilities();
    private final java.util.Map<net.minecraft.resources.ResourceLocation, Integer> stats = new java.util.HashMap<>();
    private net.minecraft.world.entity.Entity lastHurtMob;
    private boolean sprinting;
    /** Which parts of the skin (hat, jacket, sleeves, trouser legs, cape) are shown, one bit each. */
    protected static final EntityDataAccessor<Byte> DATA_PLAYER_MODE_CUSTOMISATION = SynchedEntityData.defineId(Player.class, EntityDataSerializers.BYTE);

    private final String name;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    /** Creative mode: building uses up nothing. */
    public boolean instabuild;
    public int experienceLevel;
    /** The player's own menu, and the menu open now (the own one when none other is). */
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private Component displayname;

    public Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
        bbWidth = 0.6F;
        bbHeight = 1.8F;
        this.gameProfile = new GameProfile(uuid, name);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        // A player walks at a tenth of a block's speed.
        getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0);
    }

    /** The name shown for the player, worked out once (NeoForge's NameFormat may change it) and kept until refreshDisplayName. */
    @Override
    public Component getDisplayName() {
        if (displayname == null) {
            displayname = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, getName())).getDisplayname();
        }
        return displayname;
    }

    /** Forgets the shown name, so it is worked out again. */
    public void refreshDisplayName() {
        displayname = null;
    }

    /** Closes the open menu: the player's own is the open one again. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    /** Whether the player may use the stack on the face of the block: anyone but a spectator may. */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        return !isSpectator();
    }

    /** Whether this is the client's own player: a player elsewhere is not. */
    public boolean isLocalPlayer() {
        return false;
    }

    /** Players on no team may harm each other. */
    public boolean canHarmPlayer(Player other) {
        return true;
    }

    /** A system chat line for this player; only a server player has a connection to show it on. */
    public void sendSystemMessage(Component message) {
    }

    public boolean hasInfiniteMaterials() {
        return instabuild;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public net.minecraft.world.food.FoodData getFoodData() {
        return foodData;
    }

    public void causeFoodExhaustion(float amount) {
        if (!abilities.invulnerable) foodData.addExhaustion(amount);
    }

    /** Eating: the food's nutrition and saturation go to the food data, and one of the stack is used up. */
    public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
        foodData.eat(properties);
        if (!hasInfiniteMaterials()) food.shrink(1);
        return food;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    /** Counts toward a statistic; the stand-in keeps the totals. */
    public void awardStat(net.minecraft.resources.ResourceLocation stat, int amount) {
        stats.merge(stat, amount, Integer::sum);
    }

    /** How far the player reaches blocks (the attribute's base, 4.5 blocks). */
    public double blockInteractionRange() {
        return 4.5;
    }

    /** How far the player reaches entities (the attribute's base, 3 blocks). */
    public double entityInteractionRange() {
        return 3.0;
    }

    /** The box is within the player's reach, and the extra, from the eyes. */
    public boolean canInteractWithEntity(net.minecraft.world.phys.AABB box, double extra) {
        double reach = entityInteractionRange() + extra;
        return box.distanceToSqr(getEyePosition()) < reach * reach;
    }

    /** The target's magic critical hit is shown (the animate packet to the clients that see it). */
    public void magicCrit(net.minecraft.world.entity.Entity target) {
        animateHit(target, "magic_critical_hit", net.minecraft.core.particles.ParticleTypes.ENCHANTED_HIT);
    }

    /** The client's copy of the struck entity (same id, in the same dimension) gives off the hit's particles. */
    private void animateHit(net.minecraft.world.entity.Entity target, String name, net.minecraft.core.particles.ParticleOptions particle) {
        host.Host.log("[net] S->C animate " + target.getId() + " " + name);
        net.minecraft.world.entity.Entity copy = level() instanceof net.minecraft.server.level.ServerLevel server ? server.clientCopy(target) : null;
        for (int i = 0; copy != null && i < 16; i++) {
            copy.level().addParticle(particle, copy.getX() + (getRandom().nextDouble() - 0.5) * copy.getBbWidth(), copy.getY(getRandom().nextDouble()),
                    copy.getZ() + (getRandom().nextDouble() - 0.5) * copy.getBbWidth(), 0, 0.1, 0);
        }
    }

    /**
     * A melee hit on the target, by the attack damage attribute: falling (off the ground, not climbing, in water, blind,
     * riding or sprinting) at a living target it is a critical hit, as NeoForge's CriticalHitEvent leaves it, which does
     * half as much again and shows the target's critical hit.
     */
    public void attack(net.minecraft.world.entity.Entity target) {
        float damage = (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        boolean falling = fallDistance > 0 && !onGround() && !onClimbable() && !isInWater() && !hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS)
                && !isPassenger() && target instanceof LivingEntity && !isSprinting();
        boolean critical = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.CriticalHitEvent(this, target, falling)).isCriticalHit();
        if (target.hurt(new net.minecraft.world.damagesource.DamageSource(this), critical ? damage * 1.5F : damage) && critical) {
            crit(target);
        }
    }

    /** The target's critical hit is shown (the animate packet to the player's client). */
    public void crit(net.minecraft.world.entity.Entity target) {
        animateHit(target, "critical_hit", net.minecraft.core.particles.ParticleTypes.CRIT);
    }

    public void setLastHurtMob(net.minecraft.world.entity.Entity target) {
        lastHurtMob = target;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    /** A message on the action bar (overlay) or in chat. */
    public void displayClientMessage(Component message, boolean overlay) {
        if (!overlay) sendSystemMessage(message);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The main hand is the inventory's selected hotbar slot. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    public String getScoreboardName() {
        return name;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public static final net.minecraft.world.entity.EntityDimensions STANDING_DIMENSIONS = net.minecraft.world.entity.EntityDimensions.scalable(0.6F, 1.8F);

    /** A player's size is the standing size in every pose of the host. */
    @Override
    public net.minecraft.world.entity.EntityDimensions getDimensions(net.minecraft.world.entity.Pose pose) {
        return getDefaultDimensions(pose);
    }

    public net.minecraft.world.entity.EntityDimensions getDefaultDimensions(net.minecraft.world.entity.Pose pose) {
        return STANDING_DIMENSIONS;
    }

    /** Shift asks to get off the vehicle. */
    protected boolean wantsToStopRiding() {
        return isShiftKeyDown();
    }

    /** On the server a player who wants to get off stops riding; otherwise it rides on. */
    @Override
    public void rideTick() {
        if (!level().isClientSide && wantsToStopRiding() && getVehicle() != null) {
            stopRiding();
            setShiftKeyDown(false);
            return;
        }
        super.rideTick();
    }

    private boolean reducedDebugInfo;

    /** The debug screen hides coordinates while set. */
    public boolean isReducedDebugInfo() {
        return reducedDebugInfo;
    }

    public void setReducedDebugInfo(boolean reducedDebugInfo) {
        this.reducedDebugInfo = reducedDebugInfo;
    }

    /** Every player is of the player type. */
    @Override
    public net.minecraft.world.entity.EntityType<?> getType() {
        return net.minecraft.world.entity.EntityType.PLAYER;
    }
}
