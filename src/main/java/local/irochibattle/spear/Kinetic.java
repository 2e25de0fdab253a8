/*
 * Runs a spear's charged kinetic attack on the server. start and stop create and drop a
 * per-attacker map of recently struck entities. damageEntities is given the remaining use time and
 * waits out the wind-up. It then casts a short segment ahead of the eyes and skips targets still
 * on cooldown. Each remaining target's speeds are tested against the dismount, knockback and
 * damage conditions, and stab applies whichever pass. LAST_HIT records when onHitEvent last played
 * the hit sound; it throttles that sound and feeds ticksSinceHit.
 */
package local.irochibattle.spear;

import com.google.common.collect.MapMaker;

import it.unimi.dsi.fastutil.objects.Reference2LongOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import local.irochibattle.epicfight.world.capabilities.EpicFightCapabilities;
import local.irochibattle.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.EventHooks;

/**
 * contactCooldownTicks is how long a struck entity is ignored, delayTicks is the wind-up before
 * hits count, each present Condition enables one effect, and damageMultiplier scales closing speed
 * into bonus damage.
 */
public record Kinetic(
		int contactCooldownTicks, int delayTicks, Optional<Condition> dismount, Optional<Condition> knockback, Optional<Condition> damage,
		float forwardMovement, float damageMultiplier,
		Holder<SoundEvent> sound, Holder<SoundEvent> hitSound
) {
	public static final int USE_TICKS = 72000;
	/**
	 * The segment starts MIN reach blocks ahead of the eyes and ends MAX reach blocks out;
	 * creative players use the longer pair.
	 */
	static final float MIN_REACH = 2F;
	static final float MAX_REACH = 4.5F;
	static final float MIN_CREATIVE_REACH = 2F;
	static final float MAX_CREATIVE_REACH = 6.5F;
	/**
	 * Size of the cube around the segment start, and how far entity boxes grow for grazing hits.
	 */
	static final float HITBOX_MARGIN = 0.125F;
	/**
	 * Entity event broadcast once per damageEntities step in which at least one stab landed.
	 */
	public static final byte HIT_EVENT = 2;
	/**
	 * Per attacker, the game time each entity was last struck; with no entry no charge is active
	 * and damageEntities does nothing.
	 */
	private static final Map<LivingEntity, Reference2LongOpenHashMap<Entity>> RECENT = new MapMaker().weakKeys().makeMap();
	private static final Map<LivingEntity, Long> LAST_HIT = new MapMaker().weakKeys().makeMap();

	public void makeSound(Player player) {
		player.level().playSound(player, player.getX(), player.getY(), player.getZ(), sound, player.getSoundSource(), 1, 1);
	}

	// Plays the held spear's hit sound, at most once every 10 ticks.
	public static void onHitEvent(LivingEntity entity) {
		long time = entity.level().getGameTime();
		Long last = LAST_HIT.get(entity);
		// Example: last sound at 100, an event at 108 is dropped, one at 111 is accepted and
		// records 111, even if no spear is in use.
		if (last != null && time - last <= 10L) return;

		LAST_HIT.put(entity, time);
		if (entity.getUseItem().getItem() instanceof SpearItem spear) {
			entity.level().playLocalSound(entity, spear.kinetic().hitSound.value(), entity.getSoundSource(), 1, 1);
		}
	}

	/**
	 * Example: last hit 100, game time 103, partial 0.5 gives 3.5; with no record the result is 0.
	 */
	public static float ticksSinceHit(LivingEntity entity, float partialTicks) {
		Long last = LAST_HIT.get(entity);
		return last == null ? 0F : entity.level().getGameTime() - last + partialTicks;
	}

	/**
	 * A window that holds while the phase has lasted at most maxDurationTicks and both speeds
	 * reach their minimums times speedFactor.
	 */
	public record Condition(int maxDurationTicks, float minSpeed, float minRelativeSpeed) {
		boolean test(int durationTicks, double attackerSpeed, double relativeSpeed, double speedFactor) {
			return durationTicks <= maxDurationTicks
					&& attackerSpeed >= minSpeed * speedFactor
					&& relativeSpeed >= minRelativeSpeed * speedFactor;
		}

		public static Optional<Condition> ofAttackerSpeed(int maxTicks, float minSpeed) {
			return Optional.of(new Condition(maxTicks, minSpeed, 0F));
		}

		/**
		 * Since attackerSpeed is a dot product it can be negative, so a zero minSpeed still
		 * requires moving forward; relativeSpeed is clamped at zero, so a zero minimum there
		 * always passes.
		 */
		public static Optional<Condition> ofRelativeSpeed(int maxTicks, float minRelative) {
			return Optional.of(new Condition(maxTicks, 0F, minRelative));
		}
	}

	/**
	 * Wind-up plus the damage window, e.g. delay 10 and window 20 give 30; without a damage
	 * condition only delayTicks.
	 */
	public int computeDamageUseDuration() {
		return delayTicks + damage.map(Condition::maxDurationTicks).orElse(0);
	}

	/**
	 * Replaces any earlier history, so each charge starts with no cooldowns.
	 */
	static void start(LivingEntity entity) {
		RECENT.put(entity, new Reference2LongOpenHashMap<>());
	}

	static void stop(LivingEntity entity) {
		RECENT.remove(entity);
	}

	/**
	 * Velocity in blocks per second: per-tick movement times 20. A non-player passenger is
	 * measured by its root vehicle, so a mounted mob moves with its mount.
	 */
	static Vec3 motion(Entity entity) {
		if (!(entity instanceof Player) && entity.isPassenger()) {
			entity = entity.getRootVehicle();
		}

		return knownSpeed(entity).scale(20);
	}

	/**
	 * A server player uses its known movement, or the vehicle's when riding one it does not steer;
	 * a living vehicle steered by a player uses that player's; anything else uses its change from
	 * the previous position.
	 */
	private static Vec3 knownSpeed(Entity entity) {
		if (entity instanceof ServerPlayer player) {
			var vehicle = player.getVehicle();
			if (vehicle != null && vehicle.getControllingPassenger() != player) {
				return knownSpeed(vehicle);
			}

			return player.getKnownMovement();
		}

		if (entity.getControllingPassenger() instanceof Player player && entity.isAlive()) {
			return knownSpeed(player);
		}

		return new Vec3(entity.getX() - entity.xo, entity.getY() - entity.yo, entity.getZ() - entity.zo);
	}

	public void damageEntities(ItemStack item, int timeLeft, LivingEntity entity, EquipmentSlot slot) {
		if (!(entity instanceof ServerPlayer player)) {
			return;
		}

		// Example: use duration 100, timeLeft 85, delay 10 gives duration 15 and phaseDuration 5.
		int duration = item.getUseDuration(entity) - timeLeft;
		if (duration < delayTicks) {
			return;
		}

		int phaseDuration = duration - delayTicks;
		var look = player.getLookAngle();
		double attackerSpeed = look.dot(motion(player));
		// The base value leaves out attribute modifiers such as those from held items.
		double damage = player.getAttributeBaseValue(Attributes.ATTACK_DAMAGE);
		Reference2LongOpenHashMap<Entity> recent = RECENT.get(player);
		if (recent == null) {
			return;
		}

		long time = player.level().getGameTime();
		var hits = hitsAlong(player);
		boolean stabbed = false;
		// With no patch, targets are not checked for invulnerability.
		var wrapper = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
		for (var hit : hits) {
			Entity target = hit.getEntity();
			// Parts resolve to their parent so cooldown, motion and damage use the whole entity.
			if (target instanceof PartEntity<?> part) target = part.getParent();
			// The time is recorded before any condition is tested, so a contact that meets none
			// still starts the cooldown.
			if (recent.containsKey(target) && time - recent.getLong(target) < contactCooldownTicks) continue;
			recent.put(target, time);

			// Closing speed along the look axis, clamped at zero: attacker 8 and a target fleeing
			// at 3 give 5, a target approaching at 2 gives 10.
			double relativeSpeed = Math.max(0, attackerSpeed - look.dot(motion(target)));

			// Any passing condition lets the stab through; the same tests are repeated below to
			// choose which effects stab applies.
			boolean apply = dismount.isPresent() && dismount.get().test(phaseDuration, attackerSpeed, relativeSpeed, 1)
					|| knockback.isPresent() && knockback.get().test(phaseDuration, attackerSpeed, relativeSpeed, 1)
					|| this.damage.isPresent() && this.damage.get().test(phaseDuration, attackerSpeed, relativeSpeed, 1);
			if (apply && (wrapper == null || !wrapper.isTargetInvulnerable(target))) {
				// Example: base 1, closing speed 5, multiplier 0.7 gives 1 + floor(3.5) = 4.
				stabbed |= stab(player, slot, target, (float)damage + Mth.floor(relativeSpeed * damageMultiplier),
						this.damage.isPresent() && this.damage.get().test(phaseDuration, attackerSpeed, relativeSpeed, 1),
						knockback.isPresent() && knockback.get().test(phaseDuration, attackerSpeed, relativeSpeed, 1),
						dismount.isPresent() && dismount.get().test(phaseDuration, attackerSpeed, relativeSpeed, 1));
			}
		}

		if (stabbed) {
			player.level().broadcastEntityEvent(player, HIT_EVENT);
		}
	}

	private static List<EntityHitResult> hitsAlong(Player player) {
		var level = player.level();
		// Uses head yaw rather than body yaw, so the segment follows where the head points.
		var look = player.calculateViewVector(player.getXRot(), player.getYHeadRot());
		var eye = player.getEyePosition();
		boolean creative = player.isCreative();
		var from = eye.add(look.scale(creative ? MIN_CREATIVE_REACH : MIN_REACH));
		// The far end is pushed out by the player's forward per-tick movement, never pulled in.
		var to = eye.add(look.scale((creative ? MAX_CREATIVE_REACH : MAX_REACH) + Math.max(0, player.getKnownMovement().dot(look))));

		// A block cuts the segment short; if it is nearer than the segment start, nothing can be
		// hit.
		var block = level.clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (block.getType() != HitResult.Type.MISS) {
			to = block.getLocation();
			if (eye.distanceToSqr(to) < eye.distanceToSqr(from)) {
				return List.of();
			}
		}

		// Broad phase: a small cube at the start, stretched to the end and inflated by one block,
		// gathers candidates for the exact tests below.
		var box = AABB.ofSize(from, HITBOX_MARGIN, HITBOX_MARGIN, HITBOX_MARGIN)
				.expandTowards(to.subtract(from)).inflate(1);
		Predicate<Entity> filter = candidate -> canHit(player, candidate);
		var hits = new ArrayList<EntityHitResult>();

		for (var entity : level.getEntities(player, box, filter)) {
			var bounds = entity.getBoundingBox();
			// An entity already enclosing the start point is hit there without a ray test.
			if (bounds.contains(from)) {
				hits.add(new EntityHitResult(entity, from));
				continue;
			}

			var direct = bounds.clip(from, to);
			if (direct.isPresent()) {
				hits.add(new EntityHitResult(entity, direct.get()));
				continue;
			}

			// Grazing hit: only counts if the path from the margin entry to the center is not blocked
			var expanded = bounds.inflate(HITBOX_MARGIN).clip(from, to);
			if (expanded.isEmpty()) continue;

			var entry = expanded.get();
			var end = bounds.getCenter();
			// The ray toward the center stops at any block, and the graze counts only if that
			// shortened ray still enters the real box.
			var endClip = level.clip(new ClipContext(entry, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
			if (endClip.getType() != HitResult.Type.MISS) {
				end = endClip.getLocation();
			}

			entity.getBoundingBox().clip(entry, end).ifPresent(direct2 -> hits.add(new EntityHitResult(entity, direct2)));
		}

		return hits;
	}

	/**
	 * Interaction entities pass before the projectile check; players must be harmable by the
	 * attacker, and anything sharing its vehicle is excluded.
	 */
	private static boolean canHit(Player player, Entity entity) {
		if (entity.isInvulnerable() || !entity.isAlive()) {
			return false;
		}

		if (entity instanceof Interaction) {
			return true;
		}

		if (!entity.canBeHitByProjectile()) {
			return false;
		}

		if (entity instanceof Player other && !player.canHarmPlayer(other)) {
			return false;
		}

		return !player.isPassengerOfSameVehicle(entity);
	}

	/**
	 * Returns whether anything landed; modified is the damage before enchantments and the flags
	 * choose damage, knockback and dismount.
	 */
	private static boolean stab(
			ServerPlayer player, EquipmentSlot slot, Entity target,
			float modified, boolean damaged, boolean knockback, boolean dismounted
	) {
		var level = player.serverLevel();
		if (!target.isAttackable() || target.skipAttackInteraction(player)) {
			return false;
		}

		// A cancelled NeoForge attack event stops the strike.
		if (!CommonHooks.onPlayerAttackTarget(player, target)) {
			return false;
		}

		var item = player.getItemBySlot(slot);
		var source = new DamageSource(
				level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(Spears.DAMAGE), player
		);

		// Only the enchantment bonus, e.g. 6 raised to 8.5 gives 2.5.
		float fixed = EnchantmentHelper.modifyDamage(level, player.getWeaponItem(), target, source, modified) - modified;
		// Under knockback a redirectable projectile is turned back along the look instead of
		// damaged, and counts as a success.
		if (knockback && deflect(player, target)) return true;
		// Without the damage flag hurt is not called, so knockback or dismount can land alone.
		float applied = damaged ? modified + fixed : 0F;
		// Health and motion are read before hurt so the damage dealt can be measured and a
		// player's motion restored.
		float oldHealth = target instanceof LivingEntity living ? living.getHealth() : 0F;
		var oldMotion = target.getDeltaMovement();
		boolean success = damaged && target.hurt(source, applied);
		// Strength is 0.4 plus half the enchantment-adjusted knockback attribute.
		if (knockback) knock(player, target, 0.4F + knockbackBonus(player, level, target, source), oldMotion);

		boolean pulled = false;
		if (dismounted && target.isPassenger()) {
			pulled = true;
			target.stopRiding();
		}

		// If nothing landed, no stats, item effects or exhaustion follow.
		if (!success && !knockback && !pulled) return false;
		if (fixed > 0F) player.magicCrit(target);
		player.setLastHurtMob(target);
		itemInteraction(player, level, slot, target, item, source, success);
		if (target instanceof LivingEntity living) {
			// Measured from health, so armor and other reductions count; the stat is in tenths,
			// e.g. 4.5 gives 45, and above 2 half as many indicator particles spawn, e.g. 7 gives
			// 3.
			float actual = oldHealth - living.getHealth();
			player.awardStat(Stats.DAMAGE_DEALT, Math.round(actual * 10F));
			if (actual > 2F) {
				level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, target.getX(), target.getY(0.5), target.getZ(), (int)(actual * 0.5),
						0.1, 0, 0.1, 0.2);
			}
		}

		player.causeFoodExhaustion(0.1F);
		return true;
	}

	private static boolean deflect(ServerPlayer player, Entity entity) {
		if (entity.getType().is(EntityTypeTags.REDIRECTABLE_PROJECTILE) && entity instanceof Projectile projectile) {
			// If the projectile refuses, stab goes on with a normal strike.
			if (!projectile.deflect(ProjectileDeflection.AIM_DEFLECT, player, player, true)) return false;
			player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_NODAMAGE,
					player.getSoundSource());
			return true;
		}

		return false;
	}

	/**
	 * Example: attribute 0 raised to 1 by an enchantment gives 0.5.
	 */
	private static float knockbackBonus(ServerPlayer player, ServerLevel level, Entity entity, DamageSource source) {
		float knockback = (float)player.getAttributeValue(Attributes.ATTACK_KNOCKBACK);
		return EnchantmentHelper.modifyKnockback(level, player.getWeaponItem(), entity, source, knockback) / 2F;
	}

	/**
	 * Pushes the target along the attacker's yaw, living targets through knockback with its
	 * reversed sign convention, others directly with a small lift; the attacker keeps 60 percent
	 * of its horizontal speed and stops sprinting.
	 */
	private static void knock(ServerPlayer player, Entity target, float strength, Vec3 oldMotion) {
		if (strength > 0F) {
			float yaw = player.getYRot() * Mth.DEG_TO_RAD;
			if (target instanceof LivingEntity living) {
				living.knockback(strength, Mth.sin(yaw), -Mth.cos(yaw));
			} else {
				target.push(-Mth.sin(yaw) * strength, 0.1, Mth.cos(yaw) * strength);
			}

			player.setDeltaMovement(player.getDeltaMovement().multiply(0.6, 1, 0.6));
			player.setSprinting(false);
		}

		// A struck player's new motion goes straight to its client; the flag is then cleared and
		// server motion restored to its value before the strike.
		if (target instanceof ServerPlayer hurt && target.hurtMarked) {
			hurt.connection.send(new ClientboundSetEntityMotionPacket(target));
			target.hurtMarked = false;
			target.setDeltaMovement(oldMotion);
		}
	}

	private static void itemInteraction(
			ServerPlayer player, ServerLevel level, EquipmentSlot slot, Entity entity, ItemStack item, DamageSource source, boolean hurt
	) {
		// The copy keeps the stack before use so the break event sees the item that broke.
		var original = item.copy();
		boolean extra = entity instanceof LivingEntity living && item.hurtEnemy(living, player);
		if (hurt) EnchantmentHelper.doPostAttackEffectsWithItemSource(level, entity, source, item);
		// Post-hurt effects run only for living targets and only if hurtEnemy returned true; if
		// the stack ends empty, the matching hand is cleared, treating any slot but offhand as
		// main hand.
		if (item.isEmpty() || !(entity instanceof LivingEntity living)) return;
		if (extra) item.postHurtEnemy(living, player);
		if (!item.isEmpty()) return;

		var hand = slot == EquipmentSlot.OFFHAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
		EventHooks.onPlayerDestroyItem(player, original, hand);
		player.setItemInHand(hand, ItemStack.EMPTY);
	}
}
