/*
 * Decides, once per tick, what a fighter facing two bodies (index 0 and 1) does: hold, approach,
 * circle, back off, turn to aim, or cast a pattern. tick() checks in order: a forced phase-entry
 * pattern, the recovery countdown, retargeting, the opening stalk, a combo follow-up, the pending
 * aim, and finally a weighted pick among the best-scoring patterns. hurt() feeds in damage, which
 * can trigger the phase change, a poise stagger or a windup break. finished() sets recovery,
 * breathing room and combo links once a cast ends. Damage per body fades with a half-life and
 * feeds the threat score used to switch targets.
 */
package local.irochibattle.field;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.ToDoubleFunction;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class Brain {
	private final FieldRules rules;
	private final FieldRules.Mind mind;
	private final Random random;
	private final Geometry geometry;

	enum Kind {
		HOLD,
		APPROACH,
		CIRCLE,
		BACK,
		AIM,
		CAST
	}

	enum Source {
		SWORD,
		ARROW,
		PARTNER,
		OTHER
	}

	enum Reaction {
		NONE,
		FLINCH,
		STAGGER,
		PHASE
	}

	record Act(Kind kind, FieldRules.Pattern pattern, int body, boolean both,
		double goalX, double goalZ, double speed, float face, float turn) {
	}

	interface Geometry {
		boolean reaches(FieldRules.Pattern pattern, int body, boolean dual);
	}

	private record Pick(FieldRules.Pattern pattern, int body, boolean dual, double score) {
	}

	/**
	 * Tick from which each pattern may be chosen again outside a combo, keyed by pattern identity.
	 */
	private final Map<FieldRules.Pattern, Integer> ready = new IdentityHashMap<>();
	/**
	 * Damage received from each body, halved every threat halfLife ticks by decay().
	 */
	private final double[] dealt = new double[2];
	private int decayedAt;
	private int target = 0;
	/**
	 * Starts far in the past, so switchTicks never blocks the first target switch.
	 */
	private int switchedAt = -(1 << 30);
	/**
	 * Tick at which each body went out of sight, or -1 while it is seen.
	 */
	private final int[] lostSince = {-1, -1};
	/**
	 * recover counts ticks of forced HOLD; breath counts ticks during which only triggered
	 * patterns may be chosen.
	 */
	private int recover;
	private int breath;
	private int phase = 1;
	/**
	 * Chosen pick still being aimed; it expires aimTicks after pendingSince.
	 */
	private Pick pending;
	private int pendingSince;
	private FieldRules.Pattern last;
	private FieldRules.Pattern last2;
	private int side = 1;
	private int sideUntil;
	private double poise;
	private int poiseHitAt = -(1 << 30);
	private int staggerUntil = -(1 << 30);
	private double windupDealt;
	/**
	 * Keys allowed to follow the last cast, tried once on the next free tick; comboRecover holds
	 * the recovery deferred while that link is attempted.
	 */
	private List<String> combo;
	private int comboRecover;
	private FieldRules.Pattern forced;
	/**
	 * Scales cooldowns, and also recovery when the mind is not paced; pace adds a per-pattern
	 * factor on top.
	 */
	double tempo = 1.0;
	ToDoubleFunction<FieldRules.Pattern> pace = pattern -> 1.0;

	Brain(FieldRules rules, Random random, Geometry geometry) {
		this.rules = rules;
		this.mind = rules.mind;
		this.random = random;
		this.geometry = geometry;
	}

	int target() {
		return target;
	}

	int phase() {
		return phase;
	}

	boolean staggered(int tick) {
		return tick < staggerUntil;
	}

	/**
	 * Phase change is checked first and skips poise entirely. Otherwise poise drains by amount
	 * times the source weight. With max 100 and sword weight 1.5, a 40-damage hit leaves 40, and a
	 * second hit goes to -20 and staggers. After the stagger, poise refills to max.
	 */
	Reaction hurt(int body, Source source, double amount, double hp, int tick, Casting.Cast casting) {
		decay(tick);
		dealt[body] += amount;
		if (phase == 1 && hp > 0 && hp < rules.enrageBelow) {
			enter(2);
			return Reaction.PHASE;
		}

		FieldRules.Poise p = mind.poise;
		// A gap of at least regen ticks since the last hit refills poise before this hit drains
		// it.
		if (tick - poiseHitAt >= p.regen) {
			poise = p.max;
		}
		poiseHitAt = tick;
		// Hits during a stagger still move poiseHitAt but cannot stagger again.
		if (staggered(tick)) {
			return Reaction.NONE;
		}
		double weight = switch (source) {
			case SWORD -> p.sword;
			case ARROW -> p.arrow;
			case PARTNER -> p.partner;
			case OTHER -> 0;
		};

		poise -= amount * weight;
		if (poise <= 0) {
			poise = p.max;
			staggerUntil = tick + p.stagger;
			interrupt(p.stagger);
			return Reaction.STAGGER;
		}

		// Only damage landing before the cast's hitAt counts toward breaking it; a breakAt of 0
		// disables this. windupDealt is reset at each cast.
		if (casting != null && tick < casting.hitAt && casting.pattern.breakAt > 0) {
			windupDealt += amount;
			if (windupDealt >= casting.pattern.breakAt) {
				interrupt(p.flinch);
				return Reaction.FLINCH;
			}
		}
		return Reaction.NONE;
	}

	/**
	 * Cancels any pending pick and combo, then adds a fresh breathing window after the recovery
	 * gap.
	 */
	private void interrupt(int gap) {
		recover = gap;
		pending = null;
		combo = null;
		comboRecover = 0;
		breath = between(window());
	}

	/**
	 * Clears all combat state, then takes the first phase-entry pattern in rules order as forced,
	 * so the next tick casts it.
	 */
	private void enter(int next) {
		phase = next;
		recover = 0;
		breath = 0;
		pending = null;
		combo = null;
		comboRecover = 0;
		staggerUntil = -(1 << 30);
		poise = mind.poise.max;
		forced = null;
		for (FieldRules.Pattern pattern : rules.patterns) {
			if (pattern.move != null && pattern.phase == next && pattern.triggers.contains("enter")) {
				forced = pattern;
				break;
			}
		}
	}

	void finished(FieldRules.Pattern pattern, int tick) {
		// Example: recover 20 in phase 2 with enrageRecover 0.5, unpaced, tempo 1.2 gives round(20
		// × 0.5 × 1.2) = 12 ticks.
		int tempoGap = (int) Math.round(pattern.recover * (phase >= 2 ? mind.enrageRecover : 1) * (mind.paced ? 1 : tempo(pattern)));
		double link = pattern.chain + (phase >= 2 && pattern.chain > 0 ? mind.enrageChain : 0);
		// When a follow-up is open and the roll passes, only the short link gap applies now, and
		// the full recovery waits in comboRecover.
		if (opens(pattern.next) && random.nextDouble() < link) {
			combo = pattern.next;
			comboRecover = tempoGap;
			recover = mind.link;
			breath = 0;
			return;
		}

		recover = tempoGap;
		breath = between(window());
		Integer at = ready.get(pattern);
		// Paced minds cap recovery and breath so both end by the pattern's cooldown. Example:
		// ready at 50, tick 40 gives cool 9; a recovery of 12 becomes 9, and breath becomes 0.
		if (mind.paced && at != null) {
			int cool = Math.max(0, at - tick - 1);
			recover = Math.min(recover, cool);
			breath = Math.min(breath, cool - recover);
		}
	}

	Act tick(Situation world) {
		decay(world.age());
		if (forced != null) {
			FieldRules.Pattern pattern = forced;
			forced = null;
			// Prefers the current target and falls back to the other body; if neither is present,
			// the forced pattern is dropped and normal flow continues.
			int forcedBody = world.body(target).present() ? target : 1 - target;
			if (world.body(forcedBody).present()) {
				return cast(world, new Pick(pattern, forcedBody, false, 0), toward(world, pattern, forcedBody, false));
			}
		}

		if (recover > 0) {
			recover--;
			return stand(world, Kind.HOLD, world.yaw(), 0);
		}

		retarget(world);
		// During the opening ticks the fighter only stalks and never picks a pattern.
		if (world.age() < mind.opening) {
			return stalk(world);
		}

		if (combo != null) {
			// combo is cleared before choosing, so a follow-up gets one attempt; choose() ignores
			// cooldowns when given a follow list.
			List<String> open = combo;
			combo = null;
			Pick pick = choose(world, false, open);
			if (pick != null) {
				pending = pick;
				pendingSince = world.age();
			} else {
				// No follow-up fits, so the deferred recovery applies now and may hold this tick.
				fallBack();
				if (recover > 0) {
					recover--;
					return stand(world, Kind.HOLD, world.yaw(), 0);
				}
			}
		}

		if (pending != null) {
			Act wind = aim(world);
			if (wind != null) return wind;
			if (recover > 0) {
				recover--;
				return stand(world, Kind.HOLD, world.yaw(), 0);
			}
		}

		// A resting tick spends one breath tick and admits only triggered patterns.
		boolean resting = breath > 0;
		if (resting) breath--;
		Pick pick = choose(world, resting, null);
		if (pick != null) {
			pending = pick;
			pendingSince = world.age();
			Act wind = aim(world);
			if (wind != null) return wind;
		}
		return stalk(world);
	}

	private void fallBack() {
		recover = comboRecover;
		comboRecover = 0;
		breath = between(window());
	}

	private Act aim(Situation world) {
		Pick pick = pending;
		// The pick is abandoned once it waits longer than aimTicks or stops fitting or reaching; a
		// dropped combo follow-up then pays its deferred recovery.
		if (world.age() - pendingSince > mind.aimTicks || !allowed(world, pick.pattern(), pick.body(), pick.dual())) {
			pending = null;
			if (comboRecover > 0) fallBack();
			return null;
		}
		float face = toward(world, pick.pattern(), pick.body(), pick.dual());
		// Turns in place until the wrapped yaw difference is within align degrees, and only then
		// casts.
		if (Math.abs(Mth.wrapDegrees(face - world.yaw())) > mind.align) {
			return stand(world, Kind.AIM, face, turn(mind.turnAim));
		}
		return cast(world, pick, face);
	}

	/**
	 * Paced cooldown scaled by tempo; 0 when the mind is not paced.
	 */
	int interval(FieldRules.Pattern pattern) {
		return mind.paced ? (int) Math.round(pattern.cooldown * tempo(pattern)) : 0;
	}

	private double tempo(FieldRules.Pattern pattern) {
		return tempo * pace.applyAsDouble(pattern);
	}

	private Act cast(Situation world, Pick pick, float face) {
		pending = null;
		comboRecover = 0;
		windupDealt = 0;
		// Records the cooldown deadline, and shifts the last two casts for the repeat penalty in
		// consider().
		ready.put(pick.pattern(), world.age() + (int) Math.round(pick.pattern().cooldown * tempo(pick.pattern())));
		last2 = last;
		last = pick.pattern();
		return new Act(Kind.CAST, pick.pattern(), pick.body(), pick.dual(), world.x(), world.z(), 0, face, 0);
	}

	private boolean opens(List<String> keys) {
		for (FieldRules.Pattern pattern : rules.patterns) {
			if (open(pattern) && keys.contains(pattern.key())) {
				return true;
			}
		}
		return false;
	}

	private boolean open(FieldRules.Pattern pattern) {
		// Open means it has a move, its phase is reached, and it is not reserved for phase entry.
		return pattern.move != null && pattern.phase <= phase && !pattern.triggers.contains("enter");
	}

	/**
	 * Builds a solo candidate on each body, plus a dual one on the target when player and partner
	 * are both present, then draws among the top three by score. Example: scores 6, 3, 1 and 0.5
	 * keep 6, 3 and 1 for a total of 10. A roll of 7 gives 7−6=1, then 1−3<0, so the second is
	 * picked.
	 */
	private Pick choose(Situation world, boolean resting, List<String> follow) {
		List<Pick> open = new ArrayList<>();
		boolean doubled = world.player().present() && world.partner().present();
		for (FieldRules.Pattern pattern : rules.patterns) {
			if (!open(pattern)) continue;
			if (follow != null && !follow.contains(pattern.key())) continue;
			Integer at = ready.get(pattern);
			if (follow == null && at != null && at > world.age()) continue;

			for (int body = 0; body < 2; body++) {
				consider(world, pattern, body, false, resting, open);
			}
			if (doubled) {
				consider(world, pattern, target, true, resting, open);
			}
		}
		if (open.isEmpty()) return null;

		open.sort((Comparator<Pick>) (a, b) -> Double.compare(b.score(), a.score()));
		List<Pick> top = open.subList(0, Math.min(3, open.size()));
		double total = 0;
		for (Pick pick : top) total += pick.score();
		double roll = random.nextDouble() * total;
		for (Pick pick : top) {
			roll -= pick.score();
			if (roll < 0) return pick;
		}
		// Guards against rounding leaving roll at or above zero after the loop.
		return top.get(top.size() - 1);
	}

	private void consider(Situation world, FieldRules.Pattern pattern, int body, boolean dual, boolean resting, List<Pick> open) {
		Situation.Body me = world.body(body);
		Situation.Body other = world.body(1 - body);
		if (!fits(pattern, me) || dual && !fits(pattern, other)) return;

		boolean open_ = triggered(pattern, me) || dual && triggered(pattern, other);
		if (resting && !open_) return;
		if (!geometry.reaches(pattern, body, dual)) return;

		// Weight counts as at least 1; a dual pick uses the weaker of the two fits, scaled by
		// mind.both.
		double score = Math.max(1, pattern.weight) * (dual ? Math.min(fit(pattern, me), fit(pattern, other)) * mind.both : fit(pattern, me));
		if (!dual && body != target) score *= mind.offTarget;
		// Circle patterns with a mark are scaled up or down when the body is committed to an
		// action or running.
		if (FieldShape.circle(pattern) && pattern.mark) {
			if (committed(me)) score *= mind.committed;
			else if (me.speed() > mind.sprint) score *= mind.running;
		}
		if (open_) score *= mind.trigger;
		if (score < mind.minScore) return;

		// Recent casts are damped: the last one by repeat, the one before by repeat2.
		double memory = pattern == last ? mind.repeat : pattern == last2 ? mind.repeat2 : 1;
		open.add(new Pick(pattern, body, dual, score * memory));
	}

	private boolean allowed(Situation world, FieldRules.Pattern pattern, int body, boolean dual) {
		return fits(pattern, world.body(body))
			&& (!dual || fits(pattern, world.body(1 - body)))
			&& geometry.reaches(pattern, body, dual);
	}

	private static boolean fits(FieldRules.Pattern pattern, Situation.Body body) {
		return body.present()
			&& body.sees()
			&& body.gap() >= pattern.range[0]
			&& body.gap() <= pattern.range[1]
			&& FieldShape.within(body.angle(), pattern.cone);
	}

	/**
	 * Fit falls off from the middle of the range. For range [2,6], middle is 4 and half is 2: a
	 * gap of 5 gives 1 − 0.6×1/2 = 0.7, and a gap of 2 gives 0.4. The 0.5 floor on half keeps
	 * zero-width ranges finite.
	 */
	private static double fit(FieldRules.Pattern pattern, Situation.Body body) {
		double middle = (pattern.range[0] + pattern.range[1]) * 0.5;
		double half = Math.max(0.5, (pattern.range[1] - pattern.range[0]) * 0.5);
		return Mth.clamp(1 - 0.6 * Math.abs(body.gap() - middle) / half, 0.4, 1);
	}

	private boolean committed(Situation.Body body) {
		return body.act() == Situation.Act.HEAL
			|| body.act() == Situation.Act.AIM
			|| body.swinging()
			|| body.speed() < mind.still;
	}

	/**
	 * One matching trigger is enough; unknown strings, "enter" included, never match.
	 */
	private boolean triggered(FieldRules.Pattern pattern, Situation.Body body) {
		if (pattern.triggers == null) return false;
		for (String trigger : pattern.triggers) {
			boolean open = switch (trigger) {
				case "heal" -> body.act() == Situation.Act.HEAL;
				case "aim" -> body.act() == Situation.Act.AIM;
				case "far" -> body.gap() > mind.far;
				case "air" -> body.airborne();
				case "under" -> body.gap() <= mind.under;
				case "behind" -> Math.abs(body.angle()) >= mind.behind;
				default -> false;
			};
			if (open) return true;
		}
		return false;
	}

	/**
	 * Leaves a missing target for a present one. Otherwise it switches when the target has been
	 * unseen for lostSight ticks, or once switchTicks have passed and the other body's threat
	 * beats the current one by the ratio; either way the other body must be visible.
	 */
	private void retarget(Situation world) {
		int other = 1 - target;
		Situation.Body now = world.body(target);
		Situation.Body alt = world.body(other);
		if (!now.present()) {
			if (alt.present()) {
				switchTo(other, world.age());
			}
			return;
		}

		if (now.sees()) {
			lostSince[target] = -1;
		} else if (lostSince[target] < 0) {
			lostSince[target] = world.age();
		}

		if (!alt.present()) return;
		boolean blind = lostSince[target] >= 0
			&& world.age() - lostSince[target] >= mind.threat.lostSight
			&& alt.sees();
		boolean worse = world.age() - switchedAt >= mind.threat.switchTicks
			&& alt.sees()
			&& threat(world, other) > threat(world, target) * mind.threat.ratio;
		if (blind || worse) {
			switchTo(other, world.age());
		}
	}

	private void switchTo(int next, int tick) {
		target = next;
		switchedAt = tick;
		lostSince[next] = -1;
	}

	private double threat(Situation world, int body) {
		Situation.Body seen = world.body(body);
		if (!seen.present()) return Double.NEGATIVE_INFINITY;
		FieldRules.Threat rule = mind.threat;
		// Closeness term: with near 8, a gap of 4 adds 8/(1+1) = 4; body 0 also gets the player
		// bonus.
		return rule.dealt * dealt[body] + rule.near / (1 + seen.gap() / 4.0) + (body == 0 ? rule.player : 0);
	}

	private void decay(int tick) {
		if (tick <= decayedAt) return;
		// Exponential fade: a halfLife of 100 and 50 elapsed ticks gives 0.5^0.5 ≈ 0.71. The max
		// guards against a zero halfLife.
		double fade = Math.pow(0.5, (tick - decayedAt) / (double) Math.max(1, mind.threat.halfLife));
		dealt[0] *= fade;
		dealt[1] *= fade;
		decayedAt = tick;
	}

	/**
	 * Checks in order: flee inside keepAway; hold when not chasing or within twice keepAway; back
	 * off from an unseen body above; approach when unseen or beyond every range; back off when
	 * closer than every range; otherwise circle.
	 */
	private Act stalk(Situation world) {
		Situation.Body me = world.body(target);
		if (!me.present()) {
			return stand(world, Kind.HOLD, world.yaw(), turn(mind.turnStalk));
		}

		float face = FieldShape.yaw(new Vec3(world.x(), 0, world.z()), new Vec3(me.x(), 0, me.z()));
		if (mind.keepAway > 0 && me.gap() < mind.keepAway) {
			return flee(world, me, face);
		}
		if (!mind.chase || mind.keepAway > 0 && me.gap() <= mind.keepAway * 2) {
			return stand(world, Kind.HOLD, face, turn(mind.turnStalk));
		}
		if (!me.sees() && me.above()) {
			return back(world, me, face);
		}

		// Distance band spanned by all usable patterns; with none open, far stays 0 and any
		// nonzero gap leads to an approach.
		double near = Double.MAX_VALUE;
		double far = 0;
		for (FieldRules.Pattern pattern : usable(world)) {
			near = Math.min(near, pattern.range[0]);
			far = Math.max(far, pattern.range[1]);
		}
		if (!me.sees() || me.gap() > far) {
			return new Act(Kind.APPROACH, null, target, false, me.x(), me.z(), walk(rules.walkSpeed), face, turn(mind.turnWalk));
		}
		if (me.gap() < near) {
			return back(world, me, face);
		}

		// Circling direction is rerolled at random after a tick count drawn from sideTicks.
		if (world.age() >= sideUntil) {
			side = random.nextBoolean() ? 1 : -1;
			sideUntil = world.age() + between(mind.sideTicks);
		}
		// y holds the x offset from the target to this fighter.
		double y = world.x() - me.x();
		double z = world.z() - me.z();
		double gap = Math.sqrt(y * y + z * z);
		if (gap < 0.001) {
			return stand(world, Kind.HOLD, face, turn(mind.turnStalk));
		}

		// Rotate our offset around the target by 25 degrees to the current side.
		double slice = Math.toRadians(25) * side;
		double match = Math.cos(slice);
		double drift = Math.sin(slice);
		// Standard 2D rotation of the offset: (3, 0) on side 1 becomes about (2.72, 1.27), the
		// same radius turned 25 degrees.
		double x = me.x() + y * match - z * drift;
		double spread = me.z() + y * drift + z * match;
		return new Act(Kind.CIRCLE, null, target, false, x, spread, walk(mind.circleSpeed), face, turn(mind.turnStalk));
	}

	float turn(float base) {
		return phase >= 2 ? (float) (base * mind.enrageTurn) : base;
	}

	private double walk(double base) {
		return phase >= 2 ? base * mind.enrageWalk : base;
	}

	private int[] window() {
		return phase >= 2 ? mind.breathEnraged : mind.breath;
	}

	/**
	 * When every open pattern is cooling down, all open patterns are returned, so stalk still has
	 * a distance band.
	 */
	private List<FieldRules.Pattern> usable(Situation world) {
		List<FieldRules.Pattern> result = new ArrayList<>();
		for (FieldRules.Pattern pattern : rules.patterns) {
			Integer at = ready.get(pattern);
			if (open(pattern) && (at == null || at <= world.age())) {
				result.add(pattern);
			}
		}
		if (result.isEmpty()) {
			for (FieldRules.Pattern pattern : rules.patterns) {
				if (open(pattern)) result.add(pattern);
			}
		}
		return result;
	}

	/**
	 * Target point lies backStep further along the line from the target through this fighter; the
	 * gap floor avoids dividing by zero.
	 */
	private Act back(Situation world, Situation.Body me, float face) {
		double y = world.x() - me.x();
		double z = world.z() - me.z();
		double gap = Math.max(0.001, Math.sqrt(y * y + z * z));
		return new Act(Kind.BACK, null, target, false,
			world.x() + y / gap * mind.backStep,
			world.z() + z / gap * mind.backStep,
			walk(mind.backSpeed), face, turn(mind.turnStalk));
	}

	/**
	 * Runs keepAway + backStep away at walking speed while facing directly away from the target.
	 */
	private Act flee(Situation world, Situation.Body me, float face) {
		double y = world.x() - me.x();
		double z = world.z() - me.z();
		double gap = Math.max(0.001, Math.sqrt(y * y + z * z));
		double rout = mind.keepAway + mind.backStep;
		return new Act(Kind.BACK, null, target, false,
			world.x() + y / gap * rout,
			world.z() + z / gap * rout,
			walk(rules.walkSpeed), Mth.wrapDegrees(face + 180), turn(mind.turnWalk));
	}

	private Act stand(Situation world, Kind kind, float face, float turn) {
		return new Act(kind, null, target, false, world.x(), world.z(), 0, face, turn);
	}

	/**
	 * Facing is computed on the flat plane; a dual pick also passes the partner's position.
	 */
	private static float toward(Situation world, FieldRules.Pattern pattern, int body, boolean dual) {
		Situation.Body me = world.body(body);
		Situation.Body other = world.body(1 - body);
		Vec3 center = new Vec3(me.x(), 0, me.z());
		Vec3 partner = dual ? new Vec3(other.x(), 0, other.z()) : null;
		return FieldShape.body(pattern,
			FieldShape.facing(new Vec3(world.x(), 0, world.z()), center, partner),
			world.yaw());
	}

	/**
	 * Inclusive draw: [10, 20] yields 10 to 20; when the upper bound is not above the lower, the
	 * lower bound is returned.
	 */
	private int between(int[] range) {
		return range[0] + (range[1] > range[0] ? random.nextInt(range[1] - range[0] + 1) : 0);
	}
}
