/*
 * Keeps every live tower opponent in a static registry keyed by its body's entity id, and drives
 * them all from one server tick. spawn checks the species and footing, then builds a Mob, whose
 * Enemy owns the actual body. Each tick advances the shared clock `now`, runs each Mob's status,
 * wake, regen, aim and act steps, and drops any Mob that reports itself finished or throws. When a
 * Mob's hp reaches zero, hurt starts a dying window and queues a record that fallen() hands out
 * once.
 */
package local.irochibattle.field;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.stat.ImmutableBattleStats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import local.irochibattle.IrochiBattle;
import local.irochibattle.net.Net;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The field's Pokémon opponents: tower species fought as live bodies, ticked, aimed at players and tracked until they
 * fall.
 */
public final class Mobs {

	/**
	 * LinkedHashMap, so mobs tick in spawn order; an entry leaves only when its tick reports it
	 * finished, or through clear.
	 */
	private static final Map<Integer, Mob> MOBS = new LinkedHashMap<>();
	/**
	 * Each entry is {Integer body id, killer UUID or null}; hurt adds entries and fallen() drains
	 * them.
	 */
	private static final List<Object[]> FALLEN = new ArrayList<>();

	private static final double WAKE = 48.0;
	private static final double REACH = 32.0;
	/**
	 * Shared clock for every Mob timer (seenAt, hasteUntil, dyingUntil, run tracking); it advances
	 * only while at least one mob is registered.
	 */
	private static int now;

	private Mobs() {
	}

	/**
	 * Spawns a mob of the tower species {@code key} and returns its entity id, or -1 when it cannot be placed.
	 */
	public static int spawn(ServerLevel level, double x, double y, double z, float yaw, Pokemon pokemon, String key, boolean shiny, int floor) {
		TowerRules.Species sp = TowerRules.species(key);
		// A species with no fight rules cannot be built, since the Enemy and the footing both need
		// them.
		if (sp == null || sp.fight == null) {
			IrochiBattle.LOGGER.warn("탑 전투 설정에 없는 종입니다: {}", key);
			return -1;
		}
		// Only place the body where entities tick.
		if (!level.isPositionEntityTicking(BlockPos.containing(x, y, z))) {
			return -1;
		}
		// Re-read the footing for the medium; without footing there is no mob.
		double feet = feet(level, sp.fight, x, y, z);
		if (Double.isNaN(feet)) {
			return -1;
		}
		// A construction failure is logged and reported as -1, and nothing is registered.
		try {
			Mob mob = new Mob(level, new Vec3(x, feet, z), yaw, pokemon, sp, shiny, floor);
			MOBS.put(mob.enemy.body.getId(), mob);
			return mob.enemy.body.getId();
		} catch (RuntimeException e) {
			IrochiBattle.LOGGER.error("탑 몹을 세우지 못했습니다: {}", key, e);
			return -1;
		}
	}

	/**
	 * The feet height for the medium from the loaded world: the water surface, the floor, or a free hover spot.
	 */
	private static double feet(ServerLevel level, FieldRules fight, double x, double y, double z) {
		if ("water".equals(fight.medium)) {
			return Terrain.waterNear(level, x, y, z);
		}
		double floor = Terrain.floorNear(level, x, y, z);
		if (Double.isNaN(floor) || !"air".equals(fight.medium)) {
			return floor;
		}
		// The hover probe tests a 1×1.2 box centred on x,z at each candidate height.
		double hover = Terrain.hover(floor, fight.hover,
				top -> level.noCollision(new AABB(x - 0.5, top, z - 0.5, x + 0.5, top + 1.2, z + 0.5)));
		// A hover spot no higher than the floor counts as no footing, so an air mob is not
		// spawned.
		return hover > floor ? hover : Double.NaN;
	}

	public static boolean alive(int id) {
		return get(id) != null;
	}

	static Mob get(int id) {
		Mob mob = MOBS.get(id);
		// Dying or gone mobs read as absent here, though they stay in MOBS until their tick drops
		// them.
		return mob == null || mob.dyingUntil >= 0 || mob.enemy.gone() ? null : mob;
	}

	static List<Mob> near(ServerLevel level, Vec3 at, double reach) {
		List<Mob> found = new ArrayList<>();
		for (Mob mob : MOBS.values()) {
			// Skips other levels, dying, gone and hidden mobs; distance is compared squared
			// against reach.
			if (mob.level == level && mob.dyingUntil < 0 && !mob.enemy.gone() && !mob.enemy.hidden()
					&& mob.enemy.body.position().distanceToSqr(at) <= reach * reach) {
				found.add(mob);
			}
		}
		return found;
	}

	static void shot(ServerPlayer player, Net.FieldShot packet) {
		Mob mob = get(packet.target());
		if (mob != null && mob.level == player.level()) {
			mob.enemy.shot(player, packet);
		}
	}

	/**
	 * Takes the mobs that fell since the last call as {@code {entityId, killerUuid}}, clearing the list.
	 */
	public static List<Object[]> fallen() {
		// Copies before clearing, so the caller owns the returned list.
		List<Object[]> out = new ArrayList<>(FALLEN);
		FALLEN.clear();
		return out;
	}

	static Enemy enemy(PixelmonEntity entity) {
		Mob mob = MOBS.get(entity.getId());
		// Unlike get, this still answers for a dying mob; is(entity) confirms it is this mob's own
		// body, not just a matching id.
		return mob != null && mob.enemy.is(entity) ? mob.enemy : null;
	}

	static boolean owns(Entity entity) {
		Mob mob = MOBS.get(entity.getId());
		return mob != null && mob.enemy.is(entity);
	}

	static boolean ownsPokemon(UUID uuid) {
		for (Mob mob : MOBS.values()) {
			if (mob.enemy.owns(uuid)) {
				return true;
			}
		}
		return false;
	}

	static void tick(MinecraftServer server) {
		// Returning early leaves `now` frozen while nothing is registered.
		if (MOBS.isEmpty()) {
			return;
		}
		now++;
		Iterator<Mob> iterator = MOBS.values().iterator();
		while (iterator.hasNext()) {
			Mob mob = iterator.next();
			boolean live;
			try {
				live = mob.tick();
			} catch (RuntimeException e) {
				IrochiBattle.LOGGER.error("탑 몹 진행 오류", e);
				// A mob whose tick throws is treated as finished and discarded, so one fault does
				// not stop the others.
				live = false;
			}
			if (!live) {
				mob.enemy.discard();
				iterator.remove();
			}
		}
	}

	static void clear() {
		for (Mob mob : MOBS.values()) {
			mob.enemy.discard();
		}
		MOBS.clear();
		FALLEN.clear();
		// Also drops TowerRules' cached state.
		TowerRules.forget();
	}

	/**
	 * The only stat names stat() will read; any other name yields 0.
	 */
	private static final Set<String> MOB_STATS = Set.of("재생", "회복력", "공격속도", "스킬 가속", "이동속도", "감각", "발사체 내성", "범위 공격 내성", "관통");

	static final class Mob implements Enemy.Foes {

		final Enemy enemy;
		final ServerLevel level;
		final TowerRules.Species species;
		final boolean shiny;
		final int floor;
		final double defence;
		final double specialDefence;
		final Status.Bag status = new Status.Bag();
		/**
		 * Rules are captured once, so a mob keeps the rules it was spawned under.
		 */
		private final TowerRules rules = TowerRules.get();
		private List<String> typeNames;
		private UUID target;
		private int seenAt;
		/**
		 * Total damage each attacker has dealt; aim adds it to that player's target score.
		 */
		private final Map<UUID, Double> dealt = new HashMap<>();
		/**
		 * -1 while alive; once set, the mob is dying and is removed when `now` reaches it.
		 */
		private int dyingUntil = -1;
		private int run;
		private boolean primed;
		private int ranAt = Integer.MIN_VALUE;
		private double lastX;
		private double lastZ;
		private int hasteUntil;
		/**
		 * Consecutive ticks with no player near enough to wake the mob.
		 */
		private int alone;

		Mob(ServerLevel level, Vec3 at, float yaw, Pokemon pokemon, TowerRules.Species species, boolean shiny, int floor) {
			this.level = level;
			this.species = species;
			this.shiny = shiny;
			this.floor = floor;
			ImmutableBattleStats stats = pokemon.getForm().getBattleStats();
			double scale = rules.scale(floor);
			defence = stats.getStat(BattleStatsType.DEFENSE) * scale;
			specialDefence = stats.getStat(BattleStatsType.SPECIAL_DEFENSE) * scale;
			// Floored at 1; e.g. base HP 50, floor scale 2 and shiny 1.5 give 150.
			double hp = Math.max(1.0, stats.getStat(BattleStatsType.HP) * scale * (shiny ? rules.shiny : 1.0));
			enemy = new Enemy(level, at, yaw, pokemon, species.fight, hp, this, "irochibattle_field_enemy");
			double repertoireGrowth = pace(stat("공격속도"));
			double openingGrowth = pace(stat("스킬 가속"));
			// Patterns that cast the banked skill's move use the 스킬 가속 pace; all others use the
			// 공격속도 pace.
			enemy.brain().pace = pattern -> skill(pattern) != null ? openingGrowth : repertoireGrowth;
		}

		/**
		 * One banked stat bonus by name; stats mobs do not use read 0.
		 */
		double stat(String name) {
			if (!MOB_STATS.contains(name) || species.essence == null || species.essence.stats == null) {
				return 0.0;
			}
			Double value = species.essence.stats.get(name);
			return value == null ? 0.0 : value;
		}

		/**
		 * A bonus percentage as an interval multiplier: 0 → 1, +30 → ~0.77, never above 2.
		 */
		private static double pace(double bonus) {
			return 100.0 / (100.0 + Math.max(-50.0, bonus));
		}

		/**
		 * Heal with the 회복력 multiplier applied.
		 */
		void heal(double hp) {
			// The multiplier is floored at 0, so a large negative 회복력 cancels healing instead of
			// turning it into damage.
			enemy.heal(hp * Math.max(0, 1.0 + stat("회복력") * rules.recoveryPerPoint));
		}

		/**
		 * Regeneration from 재생, scaled by floor, while not at full health.
		 */
		private void regen() {
			double points = stat("재생");
			if (points <= 0 || enemy.share() >= 1.0) {
				return;
			}
			// Runs every 20 ticks from tick, so this is the heal per second.
			heal(points * rules.regenPerPoint * rules.scale(floor));
		}

		/**
		 * The banked skill when this pattern casts its move; such patterns use the skill-haste pace.
		 */
		TowerRules.Skill skill(FieldRules.Pattern pattern) {
			var essence = species.essence;
			var banked = essence == null ? null : essence.skill;
			return banked != null && banked.move != null && banked.move.equalsIgnoreCase(pattern.move) ? banked : null;
		}

		List<Holder<Type>> types() {
			return enemy.side().types();
		}

		/**
		 * The type names, resolved once.
		 */
		List<String> typeNames() {
			if (typeNames == null) {
				typeNames = Combat.names(types());
			}
			return typeNames;
		}

		/**
		 * Consumes the primed charge and resets the run.
		 */
		boolean takePrimed() {
			boolean was = primed;
			primed = false;
			run = 0;
			return was;
		}

		/**
		 * The brain's pace multiplier: the capped 이동속도 bonus times the boost that follows a scare.
		 */
		double haste() {
			// E.g. 이동속도 50 with speedCap 30 gives 1.3, and 1.43 during a scare boost.
			return (1.0 + Math.min(rules.speedCap, stat("이동속도")) / 100.0) * (now < hasteUntil ? 1.1 : 1.0);
		}

		/**
		 * A timid mob gets a short speed boost when scared.
		 */
		void scared() {
			if ("timid".equals(TowerRules.passive(species))) {
				hasteUntil = now + 40;
			}
		}

		boolean tick() {
			if (enemy.gone()) {
				return false;
			}
			// hold runs even while dying, before any other step.
			enemy.hold(now);
			if (dyingUntil >= 0) {
				return now < dyingUntil;
			}
			Status.tick(this);
			// Status.tick can kill the mob; it then stays registered for its dying window.
			if (dyingUntil >= 0) {
				return true;
			}
			if (!awake()) {
				// A mob left alone for rules.alone ticks is removed; until then it heads home.
				if (++alone >= rules.alone) {
					return false;
				}
				enemy.home();
				return true;
			}
			alone = 0;
			// Both intervals use the shared clock, so every mob regenerates and re-aims on the
			// same ticks.
			if (now % 20 == 0) {
				regen();
			}
			if (now % 5 == 0) {
				aim();
			}
			enemy.act();
			ran();
			return true;
		}

		/**
		 * Tracks how long the mob keeps moving; a long run primes it, standing still while not casting resets it.
		 */
		private void ran() {
			double x = enemy.body.getX();
			double z = enemy.body.getZ();
			// Movement only counts when ran() also ran on the previous tick; after a gap, the
			// position is just re-baselined.
			if (ranAt == now - 1) {
				double dx = x - lastX;
				double dz = z - lastZ;
				// 0.0009 is 0.03 squared: more than 0.03 blocks of horizontal travel this tick
				// counts as moving.
				if (dx * dx + dz * dz > 0.0009) {
					if (++run >= 60) {
						primed = true;
					}
				} else if (enemy.casting().now() == null) {
					run = 0;
					primed = false;
				}
			}
			ranAt = now;
			lastX = x;
			lastZ = z;
		}

		/**
		 * Whether anyone is close enough to stir the mob; a mob nobody stirs drops its target.
		 */
		private boolean awake() {
			for (ServerPlayer player : level.players()) {
				if (present(player) && player.distanceToSqr(enemy.body) < WAKE * WAKE) {
					return true;
				}
			}
			target = null;
			return false;
		}

		private void aim() {
			double blind = status.blind();
			// E.g. sight 20, 감각 10 and sensePerPoint 0.5 give 25; at blind 0.4 that shrinks to 15,
			// and full blindness gives 0.
			double carry = Math.max(0, rules.sight + stat("감각") * rules.sensePerPoint) * (1.0 - blind);
			boolean uses = "sonar".equals(TowerRules.passive(species));
			ServerPlayer mark = target == null ? null : level.getServer().getPlayerList().getPlayer(target);
			// The current target is kept while chaseable, and while blinded only within the
			// reduced sight range.
			if (mark != null && chase(mark) && !(blind > 0 && gap(mark) > carry)) {
				/**
				 * A sonar mob tracks through solid cover within its echo range — it keeps the scent without the sight.
				 */
				if (enemy.sees(mark) || (uses && gap(mark) <= rules.sonar)) {
					seenAt = now;
				}
				// A relentless mob never loses its target to time; others lose it after rules.lose
				// ticks unseen, then rescan.
				if (species.relentless || now - seenAt <= rules.lose) {
					return;
				}
			}
			target = null;
			ServerPlayer best = null;
			double bid = 0.0;
			for (ServerPlayer player : level.players()) {
				if (!chase(player)) {
					continue;
				}
				double gap = gap(player);
				if (gap > carry || !(enemy.sees(player) || (uses && gap <= rules.sonar))) {
					continue;
				}
				// E.g. no damage dealt and a gap of 4 scores 2 × aggro; 30 damage at a gap of 0
				// scores 40 × aggro. Ties keep the earlier player.
				double points = (dealt.getOrDefault(player.getUUID(), 0.0) + 10.0 / (1.0 + Math.max(0, gap)))
						* Tower.stats(player).aggro();
				if (best == null || points > bid) {
					best = player;
					bid = points;
				}
			}
			if (best != null) {
				target = best.getUUID();
				seenAt = now;
			}
		}

		private double gap(ServerPlayer player) {
			// Can be negative when the player is inside the mob's radius.
			return Enemy.flat(player, enemy.body) - enemy.radius();
		}

		private boolean chase(ServerPlayer player) {
			if (!fights(player)) {
				return false;
			}
			// A relentless mob ignores the leash.
			if (species.relentless) {
				return true;
			}
			double dx = player.getX() - enemy.spot.x;
			double dz = player.getZ() - enemy.spot.z;
			double leash = enemy.rules.arena + rules.giveUp;
			// The leash is horizontal, measured from the mob's spot, and the player must also be
			// within 16 blocks vertically.
			return dx * dx + dz * dz <= leash * leash && Math.abs(player.getY() - enemy.spot.y) < 16.0;
		}

		private boolean present(ServerPlayer player) {
			return player.level() == level && player.isAlive() && !player.isSpectator();
		}

		private static boolean hidden(ServerPlayer player) {
			var fighter = Tower.fighter(player);
			return fighter != null && fighter.hidden;
		}

		private boolean fights(ServerPlayer player) {
			return present(player) && !player.isCreative() && !hidden(player);
		}

		@Override
		public LivingEntity body(int slot) {
			// Only slot 0 exists, and it maps to the current target.
			if (slot != 0 || target == null) {
				return null;
			}
			var mark = level.getServer().getPlayerList().getPlayer(target);
			return mark != null && fights(mark) ? mark : null;
		}

		@Override
		public List<LivingEntity> victims() {
			List<LivingEntity> out = new ArrayList<>();
			for (ServerPlayer player : level.players()) {
				if (fights(player) && player.distanceToSqr(enemy.body) < 32 * 32) {
					out.add(player);
				}
			}
			return out;
		}

		@Override
		public boolean partnerBusy() {
			return false;
		}

		@Override
		public boolean over() {
			return dyingUntil >= 0;
		}

		@Override
		public double struck(Casting.Cast cast, LivingEntity foe, int split) {
			// Non-player foes take no damage from the mob's casts.
			return foe instanceof ServerPlayer player ? Combat.toPlayer(this, cast, player, split) : 0.0;
		}

		@Override
		public double taken(DamageSource source, float amount) {
			return Combat.toMob(this, source, amount);
		}

		@Override
		public boolean accepts(Entity attacker) {
			// Unlike fights, this does not exclude creative players.
			return attacker instanceof ServerPlayer player && present(player) && !hidden(player);
		}

		@Override
		public void hurt(Entity attacker, double amount, Brain.Reaction reaction) {
			if (attacker != null) {
				dealt.merge(attacker.getUUID(), amount, Double::sum);
				// An attacker takes the target only when the mob has none, so a hit cannot pull it
				// away from another player.
				if (attacker instanceof ServerPlayer player && chase(player)
						&& (target == null || target.equals(player.getUUID()))) {
					target = player.getUUID();
					seenAt = now;
				}
			}
			if (enemy.hp() > 0) {
				return;
			}
			enemy.cut();
			// tick keeps the mob for rules.faintTicks more ticks, then removes and discards it.
			dyingUntil = now + rules.faintTicks;
			status.clear();
			// The killer is null when the final blow did not come from a player.
			FALLEN.add(new Object[] { enemy.body.getId(), attacker instanceof ServerPlayer player ? player.getUUID() : null });
			if (attacker instanceof ServerPlayer player) {
				var fighter = Tower.fighter(player);
				if (fighter != null && fighter.has("scent")) {
					TowerEffects.scent(player);
				}
			}
		}
	}
}
