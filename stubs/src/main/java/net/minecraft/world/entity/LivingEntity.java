/* Stand-in for Minecraft's LivingEntity: health, the items in its hands and its effects. */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20;
    private ItemStack mainHand = ItemStack.EMPTY, offhand = ItemStack.EMPTY;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> armor = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>(Map.of(Attributes.SCALE, new AttributeInstance(Attributes.SCALE, this::onAttributeModified)));
    /** The synced attributes changed since the server last sent them. */
    private final Set<AttributeInstance> attributesToSync = new LinkedHashSet<>();
    /** The body's and the head's yaw, now and at the start of the last tick. */
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    /** Ticks since the entity died; 0 while it lives. */
    public int deathTime;
    /** Ticks left of the red hurt flash, and its length. */
    public int hurtTime, hurtDuration;
    /** Ticks left of the hurt cooldown: while more than half is left, a new hurt lands only for what it has above the last one. */
    public int invulnerableTime;
    /** The amount of the last hurt that set the cooldown (or raised it since). */
    protected float lastHurt;
    /** Extra health an absorption effect gives, lost before the real health. */
    public float absorptionAmount;
    public float xxa, zza;
    private int remainingFireTicks, ticksFrozen, useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private ItemStack useItem = ItemStack.EMPTY;
    private float attackAnim;

    public LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** The attribute's value holder, or null when the entity has no such attribute. */
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    /** Heals by LivingHealEvent's amount (none when a listener cancels it). */
    public void heal(float amount) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingHealEvent(this, amount));
        amount = event.isCanceled() ? 0 : event.getAmount();
        if (amount > 0 && getHealth() > 0) setHealth(Math.min(getHealth() + amount, getMaxHealth()));
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void igniteForTicks(int ticks) {
        remainingFireTicks = Math.max(remainingFireTicks, ticks);
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getBaseValue();
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean canFreeze() {
        return true;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public void setTicksFrozen(int ticks) {
        ticksFrozen = ticks;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setYBodyRot(float yaw) {
        yBodyRot = yaw;
    }

    public void setYHeadRot(float yaw) {
        yHeadRot = yaw;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    /** The swing's progress, 0 to 1. */
    public float getAttackAnim(float partialTick) {
        return attackAnim;
    }

    public ItemStack getWeaponItem() {
        return getMainHandItem();
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    /** Pushed away from the direction (x, z) by the strength, both as LivingKnockBackEvent leaves them (none when cancelled). */
    public void knockback(double strength, double x, double z) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        if (strength <= 0) return;
        net.minecraft.world.phys.Vec3 away = new net.minecraft.world.phys.Vec3(x, 0, z).normalize().scale(strength);
        net.minecraft.world.phys.Vec3 now = getDeltaMovement();
        setDeltaMovement(now.x / 2 - away.x, onGround() ? Math.min(0.4, now.y / 2 + strength) : now.y, now.z / 2 - away.z);
    }

    public boolean isInWaterOrBubble() {
        return isInWater();
    }

    public net.minecraft.world.phys.Vec3 getKnownMovement() {
        return getDeltaMovement();
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getVehicle() != null && getVehicle() == other.getVehicle();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, created -> new AttributeInstance(created, this::onAttributeModified));
    }

    private void onAttributeModified(AttributeInstance instance) {
        if (instance.getAttribute().value().isClientSyncable()) attributesToSync.add(instance);
    }

    /** The synced attributes that changed since they were last sent; the sender clears it. */
    public Set<AttributeInstance> getAttributesToSync() {
        return attributesToSync;
    }

    /** All the entity's synced attributes, for a client that starts seeing it. */
    public Collection<AttributeInstance> getSyncableAttributes() {
        return attributes.values().stream().filter(instance -> instance.getAttribute().value().isClientSyncable()).toList();
    }

    /** The entity's size factor, from its scale attribute. */
    public float getScale() {
        return (float) getAttribute(Attributes.SCALE).getValue();
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> mainHand;
            case OFFHAND -> offhand;
            default -> armor.getOrDefault(slot, ItemStack.EMPTY);
        };
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> mainHand = stack;
            case OFFHAND -> offhand = stack;
            default -> armor.put(slot, stack);
        }
    }

    /** The host's entities never swim, glide, spin-attack, sleep or climb. */
    public float getSwimAmount(float partialTick) {
        return 0;
    }

    public boolean isFallFlying() {
        return false;
    }

    public boolean isAutoSpinAttack() {
        return false;
    }

    public boolean isSleeping() {
        return false;
    }

    public boolean onClimbable() {
        return false;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    @Override
    public void setOldPosAndRot() {
        super.setOldPosAndRot();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    /**
     * The shared part of a tick: the body and head turn are taken, one in a block suffocates, one under water uses up its
     * air, a dead one counts its death time, and the effects tick; the hurt cooldown counts down.
     */
    @Override
    public void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (isAlive() && isInWall()) hurt(damageSources().inWall(), 1.0F);
        airSupply = isUnderWater() ? decreaseAirSupply(airSupply) : 300;
        if (!level().isClientSide && isUnderWater() && getVehicle() != null && getVehicle().dismountsUnderwater()) stopRiding();
        if (isDeadOrDying()) tickDeath();
        tickEffects();
    }

    /** A second after its death (20 ticks) the server takes the dead entity out of its level. */
    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    /** Each effect counts down; on the server one that has run out ends (onEffectRemoved), on a client it waits for the server's word. */
    protected void tickEffects() {
        for (var effects = activeEffects.values().iterator(); effects.hasNext(); ) {
            MobEffectInstance effect = effects.next();
            if (!effect.tick() && !level().isClientSide) {
                effects.remove();
                onEffectRemoved(effect);
            }
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0;
    }

    public float getHealth() {
        return health;
    }

    /** The max health attribute's value, with its modifiers. */
    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** The client's share of a hurt the server reported (its damage event packet): the hurt flash starts. */
    public void handleDamageEvent(DamageSource source) {
        hurtDuration = 10;
        hurtTime = hurtDuration;
    }

    /** Air left under water, in ticks. */
    private int airSupply = 300;

    /** One tick of a living entity: the hurt flash fades, then its movement step; the server shares whether it glows. */
    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        aiStep();
        if (!level().isClientSide) updateGlowingStatus();
    }

    /** On the server the Glowing effect makes it glow too. */
    @Override
    public boolean isCurrentlyGlowing() {
        return !level().isClientSide && hasEffect(net.minecraft.world.effect.MobEffects.GLOWING) || super.isCurrentlyGlowing();
    }

    /** The glowing flag its clients see follows its effects (and its glowing tag). */
    private void updateGlowingStatus() {
        boolean glowing = isCurrentlyGlowing();
        if (getSharedFlag(6) != glowing) setSharedFlag(6, glowing);
    }

    /** Whether the eyes are inside a block (water is no wall). */
    public boolean isInWall() {
        var state = level().getBlockState(net.minecraft.core.BlockPos.containing(getEyePosition()));
        return !state.isAir() && state.getFluidState().isEmpty();
    }

    /** The air left after a tick under water. */
    protected int decreaseAirSupply(int air) {
        return air - 1;
    }

    /** The client's share of an event the server broadcast for the entity: the stand-in knows the hurt (2), shown as the hurt flash. */
    public void handleEntityEvent(byte id) {
        if (id == 2) animateHurt(getYRot());
    }

    /** The client plays the hurt flash the server reported, the hit coming from the yaw. */
    public void animateHurt(float yaw) {
        hurtDuration = 10;
        hurtTime = hurtDuration;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean addEffect(MobEffectInstance effect) {
        activeEffects.put(effect.getEffect(), effect);
        onEffectAdded(effect, null);
        return true;
    }

    /**
     * A new effect on the entity starts on the server: its attribute modifiers at its amplifier take the place of any
     * it had (a replaced effect's), and its start runs (absorption's extra health).
     */
    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
        if (!level().isClientSide) {
            effect.getEffect().value().createModifiers(effect.getAmplifier(), (attribute, modifier) -> getAttribute(attribute).addOrUpdateTransientModifier(modifier));
            effect.getEffect().value().onEffectStarted(this, effect.getAmplifier());
        }
    }

    /** Takes the effect away unless MobEffectEvent.Remove is cancelled; it ends (onEffectRemoved). */
    public boolean removeEffect(Holder<MobEffect> effect) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.MobEffectEvent.Remove(this, effect)).isCanceled()) {
            return false;
        }
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed == null) {
            return false;
        }
        onEffectRemoved(removed);
        return true;
    }

    /** Takes the effect away and nothing more (as a client does when the server says it ended); the instance, or null. */
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return activeEffects.remove(effect);
    }

    /** An effect ended or was taken away: on the server its attribute modifiers come off. */
    protected void onEffectRemoved(MobEffectInstance effect) {
        if (!level().isClientSide) effect.getEffect().value().getAttributeModifiers().forEach((attribute, modifier) -> getAttribute(attribute).removeModifier(modifier.id()));
    }

    @Override
    public boolean isPickable() {
        return isAlive();
    }

    // Riding: jumping, the walk animation and where a passenger may get off.
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    protected boolean jumping;

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    /** A jump off the ground: it rises at the jump strength attribute's speed (unless already faster), then NeoForge's LivingJumpEvent goes out. */
    protected void jumpFromGround() {
        float power = (float) getAttributeValue(Attributes.JUMP_STRENGTH);
        if (power > 1.0E-5F) {
            net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
            hasImpulse = true;
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent(this));
        }
    }

    /** Feeds the walk animation with the distance moved since the last tick. */
    public void calculateEntityAnimation(boolean includeHeight) {
        double dx = getX() - xo, dy = includeHeight ? getY() - yo : 0, dz = getZ() - zo;
        walkAnimation.update(Math.min((float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F, 1.0F), 0.4F);
    }

    public com.google.common.collect.ImmutableList<Pose> getDismountPoses() {
        return com.google.common.collect.ImmutableList.of(Pose.STANDING);
    }

    /** The passenger steering this entity, when it is a living one. */
    @Override
    public LivingEntity getControllingPassenger() {
        return super.getControllingPassenger() instanceof LivingEntity living ? living : null;
    }

    /**
     * Moves by the input, turned by the yaw (on the ground at its speed, in the air or water at 0.02), plus the motion,
     * which gravity pulls down and friction then slows: the ground's (a block's 0.6 times the air's) or the air's (0.91;
     * 0.98 up and down), or water's (0.8, a sixteenth of the gravity) where the fluid moves it and it cannot stand on it.
     */
    public void travel(net.minecraft.world.phys.Vec3 input) {
        // What is left of a motion below 0.003 a tick stops.
        net.minecraft.world.phys.Vec3 left = getDeltaMovement();
        setDeltaMovement(Math.abs(left.x) < 0.003 ? 0 : left.x, Math.abs(left.y) < 0.003 ? 0 : left.y, Math.abs(left.z) < 0.003 ? 0 : left.z);
        boolean swims = isInWater() && isAffectedByFluids() && !canStandOnFluid(level().getFluidState(blockPosition()));
        moveRelative(!swims && onGround() ? getSpeed() * (0.21600002F / (0.6F * 0.6F * 0.6F)) : 0.02F, input);
        move(MoverType.SELF, getDeltaMovement());
        float friction = swims ? 0.8F : onGround() ? 0.6F * 0.91F : 0.91F;
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        // A fall the ground stopped ends there.
        if (onGround() && motion.y < 0) motion = new net.minecraft.world.phys.Vec3(motion.x, 0, motion.z);
        double gravity = isNoGravity() ? 0 : getDefaultGravity();
        setDeltaMovement(motion.x * friction, swims ? motion.y * 0.8 - gravity / 16 : (motion.y - gravity) * 0.98, motion.z * friction);
    }

    /** Living entities fall by 0.08 blocks a tick more each tick. */
    @Override
    public double getDefaultGravity() {
        return 0.08;
    }

    /** The speed its own walk goes at (a mob's move control sets it). */
    private float speed;

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** The AI's part of the movement step; a plain living entity has none. */
    protected void serverAiStep() {
    }

    /** Whether the entity stands on the fluid rather than in it: none does. */
    public boolean canStandOnFluid(net.minecraft.world.level.material.FluidState fluid) {
        return false;
    }

    protected void tickRidden(net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.Vec3 input) {
    }

    protected net.minecraft.world.phys.Vec3 getRiddenInput(net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.Vec3 input) {
        return net.minecraft.world.phys.Vec3.ZERO;
    }

    protected float getRiddenSpeed(net.minecraft.world.entity.player.Player player) {
        return 0.0F;
    }

    public boolean canSprint() {
        return false;
    }

    /**
     * The movement step of a tick: where its AI runs, the AI steps (setting its input); a mount its player steers goes by
     * the rider (travelRidden); an entity moved on this side travels by its input and motion.
     */
    public void aiStep() {
        if (isEffectiveAi()) serverAiStep();
        xxa *= 0.98F;
        zza *= 0.98F;
        net.minecraft.world.phys.Vec3 input = new net.minecraft.world.phys.Vec3(xxa, 0, zza);
        if (isAlive() && getControllingPassenger() instanceof net.minecraft.world.entity.player.Player player) {
            travelRidden(player, input);
        } else if (isControlledByLocalInstance()) {
            travel(input);
        }
    }

    /** A mount takes its rider's input and steps its ride; moved on this side, it travels by that input at the ride's speed, else it stands where the rider's side puts it. */
    private void travelRidden(net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.Vec3 input) {
        input = getRiddenInput(player, input);
        tickRidden(player, input);
        if (isControlledByLocalInstance()) {
            setSpeed(getRiddenSpeed(player));
            travel(input);
        } else {
            setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        }
    }

    /** Its step height; a mount a player steers steps up a whole block. */
    @Override
    public float maxUpStep() {
        float step = super.maxUpStep();
        return getControllingPassenger() instanceof net.minecraft.world.entity.player.Player ? Math.max(step, 1.0F) : step;
    }

    /** Raised a shield at least five ticks ago (using an item shown as blocking). */
    public boolean isBlocking() {
        return isUsingItem() && useItem.getUseAnimation() == net.minecraft.world.item.UseAnim.BLOCK && getTicksUsingItem() >= 5;
    }

    /** A raised shield blocks a hurt whose striking entity stands in front of the entity. */
    public boolean isDamageSourceBlocked(DamageSource source) {
        Entity from = source.getDirectEntity();
        if (!isBlocking() || from == null) {
            return false;
        }
        net.minecraft.world.phys.Vec3 to = position().subtract(from.position()).normalize();
        return new net.minecraft.world.phys.Vec3(to.x, 0, to.z).dot(getViewVector(1.0F)) < 0;
    }

    /** The last stacks the equipment check saw, by slot. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    /** The server's equipment check of a tick: each slot whose stack changed since the last check posts NeoForge's LivingEquipmentChangeEvent. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY), now = getItemBySlot(slot);
            if (!ItemStack.matches(last, now)) {
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent(this, slot, last, now));
                lastEquipment.put(slot, now.copy());
            }
        }
    }

    /** A tick of the item in use: its use time counts down. */
    protected void updatingUsingItem() {
        if (isUsingItem() && useItemRemaining > 0) {
            useItemRemaining--;
        }
    }

    /**
     * The server's hurt, as NeoForge runs it: none on a client or while dying; LivingIncomingDamageEvent may cancel or
     * change it, LivingDamageEvent.Pre sets what is taken, the health drops by that and the level tells the clients; the
     * one that struck knocks it back, the hurt is marked (its motion goes to the clients), and a hurt that leaves no
     * health makes it die. A hurt starts the cooldown (20 ticks) and the hurt flash (10); while more than half of the
     * cooldown is left, a hurt takes only what it has above the last one (with no flash, event or knockback), or nothing.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isDeadOrDying()) {
            return false;
        }
        var incoming = new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this,
                new net.neoforged.neoforge.common.damagesource.DamageContainer(source, amount));
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(incoming).isCanceled()) {
            return false;
        }
        float left = incoming.getAmount();
        // NeoForge's LivingShieldBlockEvent: whether a raised shield faces the source, and how much it blocks (all by default), which comes off.
        if (left > 0) {
            var block = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent(this, source, left, isDamageSourceBlocked(source)));
            if (block.getBlocked()) {
                host.Host.log(String.format("[server] %s's shield blocked %.2f of %.2f", getName().getString(), block.getBlockedDamage(), left));
                left -= block.getBlockedDamage();
                if (left <= 0) {
                    return false;
                }
            }
        }
        boolean fresh = invulnerableTime <= 10;
        if (!fresh && left <= lastHurt) {
            return false;
        }
        float taken = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre(this, source, fresh ? left : left - lastHurt)).getNewDamage();
        lastHurt = left;
        setHealth(getHealth() - taken);
        if (fresh) {
            invulnerableTime = 20;
            hurtDuration = 10;
            hurtTime = hurtDuration;
            if (level() instanceof net.minecraft.server.level.ServerLevel server) {
                server.broadcastDamageEvent(this, source);
            }
            // A hurt with an entity that struck pushes away from it.
            if (source.getDirectEntity() != null) {
                knockback(0.4F, source.getDirectEntity().getX() - getX(), source.getDirectEntity().getZ() - getZ());
            }
            markHurt();
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** The entity dies of the source, unless a LivingDeathEvent listener cancels it (and so keeps it alive). */
    public void die(DamageSource source) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source));
    }
}
