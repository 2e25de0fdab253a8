/*
 * Adds a post-piercing-attack hook for enchantments: an enchantment effect component holding
 * conditional entity effects, three effect types (exhaustion, impulse, sound) and an entity-state
 * loot condition. When an Epic Fight attack phase ends, afterPiercingAttack reads the attacker's
 * weapon enchantments, builds a loot context for each enchantment at its level, and runs every
 * effect whose conditions pass, with the attacker as target and its position as origin. Nothing is
 * registered or hooked until register is called with the mod event bus.
 */
package local.irochibattle.spear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import local.irochibattle.epicfight.api.event.EpicFightEventHooks;

import net.minecraft.advancements.critereon.MinMaxBounds;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.FloatProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ConditionalEffect;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Enchantment effects component for piercing attacks.
 */
public final class Lunge {

    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.ENCHANTMENT_EFFECT_COMPONENT_TYPE, "irochibattle");

    /**
     * Filled by the static block below rather than by fields, since no holder is kept for the
     * effect types.
     */
    private static final DeferredRegister<MapCodec<? extends EnchantmentEntityEffect>> EFFECTS =
            DeferredRegister.create(Registries.ENCHANTMENT_ENTITY_EFFECT_TYPE, "irochibattle");

    private static final DeferredRegister<LootItemConditionType> CONDITIONS =
            DeferredRegister.create(Registries.LOOT_CONDITION_TYPE, "irochibattle");

    /**
     * Persisted as a list of conditional effects tied to the ENCHANTED_ENTITY parameter set, the
     * same set afterPiercingAttack builds its loot params with.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<ConditionalEffect<EnchantmentEntityEffect>>>> POST_PIERCING_ATTACK =
            COMPONENTS.register("post_piercing_attack", () -> DataComponentType.<List<ConditionalEffect<EnchantmentEntityEffect>>>builder().persistent(ConditionalEffect.codec(EnchantmentEntityEffect.CODEC, LootContextParamSets.ENCHANTED_ENTITY).listOf()).build());

    /**
     * EntityState.getType returns this holder, so it has to be registered before any EntityState
     * is serialized.
     */
    private static final DeferredHolder<LootItemConditionType, LootItemConditionType> ENTITY_STATE =
            CONDITIONS.register("entity_state", () -> new LootItemConditionType(EntityState.CODEC));

    static {
        // Runs at class initialization, which happens before register's body executes, so these
        // entries exist by the time EFFECTS is attached to the bus.
        EFFECTS.register("apply_exhaustion", () -> ApplyExhaustion.CODEC);
        EFFECTS.register("apply_impulse", () -> ApplyImpulse.CODEC);
        EFFECTS.register("play_sound", () -> PlaySound.CODEC);
    }

    /**
     * Called from Spears.register with the mod event bus. Attaches the three registers and runs
     * afterPiercingAttack at the end of each Epic Fight attack phase, casting the patched entity
     * to LivingEntity.
     */
    static void register(IEventBus eventBus) {
        COMPONENTS.register(eventBus);
        EFFECTS.register(eventBus);
        CONDITIONS.register(eventBus);

        EpicFightEventHooks.Animation.ATTACK_PHASE_END.registerEvent(event ->
                afterPiercingAttack((LivingEntity) event.getEntityPatch().getOriginal()));
    }

    private Lunge() {
    }

    /**
     * Only the server side, only the weapon item, and only enchantments whose slot covers MAINHAND
     * and that carry the component take part. Example: an enchantment at level 3 with two effects
     * gets one loot context with ENCHANTMENT_LEVEL 3, and each of the two whose conditions match
     * is applied at level 3.
     */
    public static void afterPiercingAttack(final LivingEntity attacker) {
        if (!(attacker.level() instanceof ServerLevel serverLevel)) return;

        final ItemStack weapon = attacker.getWeaponItem();
        // An empty weapon or a missing enchantments component (read as EMPTY) means there is
        // nothing to run.
        if (weapon.isEmpty()) return;

        final ItemEnchantments enchantments = weapon.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (enchantments.isEmpty()) return;

        // One EnchantedItemInUse is shared by every effect call and always reports the main-hand
        // slot.
        final EnchantedItemInUse item = new EnchantedItemInUse(weapon, EquipmentSlot.MAINHAND, attacker);
        for (var pair : enchantments.entrySet()) {
            final var enchantment = pair.getKey().value();
            if (!enchantment.matchingSlot(EquipmentSlot.MAINHAND)) {
                continue;
            }
            final List<ConditionalEffect<EnchantmentEntityEffect>> list = enchantment.getEffects(POST_PIERCING_ATTACK.get());
            if (list.isEmpty()) {
                continue;
            }

            final int level = pair.getIntValue();
            // Params are rebuilt per enchantment because the level differs; THIS_ENTITY is the
            // attacker, which EntityState reads.
            final LootParams lootParams = new LootParams.Builder(serverLevel)
                    .withParameter(LootContextParams.THIS_ENTITY, attacker)
                    .withParameter(LootContextParams.ENCHANTMENT_LEVEL, level)
                    .withParameter(LootContextParams.ORIGIN, attacker.position())
                    .create(LootContextParamSets.ENCHANTED_ENTITY);
            final LootContext lootContext = (new LootContext.Builder(lootParams)).create(Optional.empty());

            // Effects run in list order; a failed condition skips only that effect.
            for (ConditionalEffect<EnchantmentEntityEffect> conditionalEffect : list) {
                if (conditionalEffect.matches(lootContext)) {
                    // The attacker is both the affected entity and, through its position, the
                    // origin, so impulses push the attacker and sounds play where it stands.
                    conditionalEffect.effect().apply(serverLevel, level, item, attacker, attacker.position());
                }
            }
        }
    }

    /**
     * Adds food exhaustion from amount at the enchantment level; entities that are not players are
     * left unchanged.
     */
    record ApplyExhaustion(LevelBasedValue amount) implements EnchantmentEntityEffect {
        static final MapCodec<ApplyExhaustion> CODEC =
                RecordCodecBuilder.mapCodec(instance -> instance.group(
                        LevelBasedValue.CODEC.fieldOf("amount").forGetter(ApplyExhaustion::amount)
                ).apply(instance, ApplyExhaustion::new));

        @Override
        public void apply(final ServerLevel level, final int enchantmentLevel,
                          final EnchantedItemInUse item,
                          final Entity entity, final Vec3 origin) {
            if (entity instanceof Player player) {
                player.causeFoodExhaustion(amount().calculate(enchantmentLevel));
            }
        }

        @Override
        public MapCodec<ApplyExhaustion> codec() {
            return CODEC;
        }
    }

    /**
     * The direction is turned into world space by local, each axis is then multiplied by
     * coordinateScale, and the result by magnitude at the enchantment level. Example: looking
     * along +z with direction (0,0,1), coordinate_scale (1,0,1) and magnitude 2 adds about (0,0,2)
     * to the velocity.
     */
    record ApplyImpulse(Vec3 direction, Vec3 coordinateScale, LevelBasedValue magnitude) implements EnchantmentEntityEffect {
        static final MapCodec<ApplyImpulse> CODEC =
                RecordCodecBuilder.mapCodec(instance -> instance.group(
                        Vec3.CODEC.fieldOf("direction").forGetter(ApplyImpulse::direction),
                        Vec3.CODEC.fieldOf("coordinate_scale").forGetter(ApplyImpulse::coordinateScale),
                        LevelBasedValue.CODEC.fieldOf("magnitude").forGetter(ApplyImpulse::magnitude)
                ).apply(instance, ApplyImpulse::new));

        @Override
        public void apply(final ServerLevel level, final int enchantmentLevel,
                          final EnchantedItemInUse item,
                          final Entity entity, final Vec3 origin) {
            final var velocity = entity.getLookAngle();

            entity.addDeltaMovement(local(velocity, direction).multiply(coordinateScale)
                    .scale(magnitude().calculate(enchantmentLevel)));
            // Marking the entity hurt makes the server send its changed velocity to the client, so
            // a player sees the push.
            entity.hurtMarked = true;
        }

        // Rotates a vector given in look-relative (left, up, forward) coordinates into world space
        private static Vec3 local(final Vec3 look, final Vec3 vec3) {
            // Yaw and pitch are recovered from the look vector in degrees, a forward axis and a
            // second axis pitched 90 degrees further are rebuilt from them, and the third axis is
            // their negated cross product; vec3.z goes along forward, vec3.y along the second and
            // vec3.x along the third. Example: look (0,0,1) gives forward about (0,0,1), second
            // about (0,1,0), third about (1,0,0).
            final var yaw = (float) Mth.atan2(-look.x, look.z) * 57.295776F;
            final var pitch = (float) Math.asin(-look.y / look.length()) * 57.295776F;
            final var cosYaw = Mth.cos((yaw + 90F) * 0.017453292F);
            final var sinYaw = Mth.sin((yaw + 90F) * 0.017453292F);
            final var cosPitch = Mth.cos(-pitch * 0.017453292F);
            final var sinPitch = Mth.sin(-pitch * 0.017453292F);
            final var cosRoll = Mth.cos((-pitch + 90F) * 0.017453292F);
            final var sinRoll = Mth.sin((-pitch + 90F) * 0.017453292F);
            final var forward = new Vec3(cosYaw * cosPitch, sinPitch, sinYaw * cosPitch);
            final var right = new Vec3(cosYaw * cosRoll, sinRoll, sinYaw * cosRoll);
            final var up = forward.cross(right).scale(-1.0D);
            final var x = forward.x * vec3.z + right.x * vec3.y + up.x * vec3.x;
            final var y = forward.y * vec3.z + right.y * vec3.y + up.y * vec3.x;
            final var z = forward.z * vec3.z + right.z * vec3.y + up.z * vec3.x;
            return new Vec3(x, y, z);
        }

        @Override
        public MapCodec<ApplyImpulse> codec() {
            return CODEC;
        }
    }

    /**
     * Plays one sound chosen by enchantment level at the origin, with volume and pitch sampled
     * from the entity's random source; silent entities play nothing.
     */
    record PlaySound(List<Holder<SoundEvent>> soundEvents, FloatProvider volume,
                     FloatProvider pitch) implements EnchantmentEntityEffect {
        /**
         * Volume must lie in 0.00001 to 10 and pitch in 0.00001 to 2 when the providers are
         * decoded.
         */
        static final MapCodec<PlaySound> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ExtraCodecs.nonEmptyList(SoundEvent.CODEC.listOf()).fieldOf("sound").forGetter(PlaySound::soundEvents),
                FloatProvider.codec(0.00001F, 10.0F).fieldOf("volume").forGetter(PlaySound::volume),
                FloatProvider.codec(0.00001F, 2.0F).fieldOf("pitch").forGetter(PlaySound::pitch)
        ).apply(instance, PlaySound::new));

        @Override
        public void apply(final ServerLevel level, final int enchantmentLevel,
                          final EnchantedItemInUse item,
                          final Entity entity, final Vec3 origin) {
            if (!entity.isSilent()) {
                RandomSource random = entity.getRandom();
                // Level 1 picks the first sound, each higher level the next, and levels past the
                // end reuse the last: with three sounds, level 5 gives index 2. The codec requires
                // a non-empty list, so the upper bound is never negative.
                Holder<SoundEvent> holder = this.soundEvents.get(Mth.clamp(enchantmentLevel - 1, 0, this.soundEvents.size() - 1));
                // A null player excludes no listener, so the attacker hears it too.
                level.playSound(null, origin.x(), origin.y(), origin.z(), holder, entity.getSoundSource(), this.volume.sample(random), this.pitch.sample(random));
            }
        }

        @Override
        public MapCodec<PlaySound> codec() {
            return CODEC;
        }
    }

    /**
     * Each present field must hold and absent fields are ignored, so a condition with none passes
     * for any THIS_ENTITY; a missing THIS_ENTITY fails.
     */
    record EntityState(
            Optional<Boolean> fallFlying,
            Optional<Boolean> inWater,
            Optional<MinMaxBounds.Ints> food
    ) implements LootItemCondition {
        static final MapCodec<EntityState> CODEC =
                RecordCodecBuilder.mapCodec(builder -> builder.group(
                        Codec.BOOL.optionalFieldOf("fall_flying").forGetter(EntityState::fallFlying),
                        Codec.BOOL.optionalFieldOf("in_water").forGetter(EntityState::inWater),
                        MinMaxBounds.Ints.CODEC.optionalFieldOf("food").forGetter(EntityState::food)
                ).apply(builder, EntityState::new));

        @Override
        public boolean test(LootContext lootContext) {
            final Entity thisEntity = lootContext.getParamOrNull(LootContextParams.THIS_ENTITY);
            if (thisEntity == null) return false;

            if (this.fallFlying.isPresent()) {
                // Entities that are not living count as not fall flying, so fall_flying false
                // accepts them.
                if ((thisEntity instanceof LivingEntity living && living.isFallFlying()) != this.fallFlying.get()) {
                    return false;
                }
            }
            if (this.inWater.isPresent()) {
                if (thisEntity.isInWater() != this.inWater.get()) {
                    return false;
                }
            }

            // A food bound requires a player. Example: food with min 6 passes a player at food
            // level 8 and fails one at 4, and fails any mob.
            return this.food.isEmpty() || (thisEntity instanceof Player player &&
                    this.food.get().matches(player.getFoodData().getFoodLevel()));
        }

        @Override
        public LootItemConditionType getType() {
            return ENTITY_STATE.get();
        }

        @Override
        public Set<LootContextParam<?>> getReferencedContextParams() {
            return Set.of(LootContextParams.THIS_ENTITY);
        }
    }
}
