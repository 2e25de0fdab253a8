/*
 * Picks one action per tick for a partner fighting a boss, from a View snapshot. Priority runs as
 * follows: dodge out of danger, hold while busy, follow when not attacking, then choose the ready
 * move with the highest expected value. It uses that move when it stands at the right gap and
 * otherwise walks to a flank point. The side field keeps its value across ticks, so the chosen
 * flank persists.
 */
package local.irochibattle.field;

import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class PartnerMind {
	private final FieldRules.Partner rules;
	private int side = 1;

	enum Kind {
		HOLD,
		FOLLOW,
		MOVE,
		DODGE,
		USE
	}

	/**
	 * readyAt is compared against View.age to decide whether the move can be picked.
	 */
	record Move(double expected, boolean contact, int readyAt) {}

	/**
	 * move is the index into View.moves for USE and -1 for every other kind.
	 */
	record Act(Kind kind, double goalX, double goalZ, double speed, int move) {}

	interface Danger {
		boolean hits(AABB box);
	}

	record View(
			int age,
			Vec3 feet,
			double width,
			double height,
			Vec3 boss,
			float bossYaw,
			double bossWidth,
			Vec3 player,
			boolean attack,
			boolean busy,
			List<Move> moves,
			Danger danger) {}

	PartnerMind(FieldRules.Partner rules) {
		this.rules = rules;
	}

	Act tick(View v) {
		var run = dodge(v);
		if (run != null) return run;
		if (v.busy()) return new Act(Kind.HOLD, v.feet().x, v.feet().z, 0, -1);
		if (!v.attack()) return new Act(Kind.FOLLOW, v.feet().x, v.feet().z, 0, -1);

		var best = -1;
		for (var i = 0; i < v.moves().size(); i++) {
			var m = v.moves().get(i);
			if (m.readyAt() <= v.age() && m.expected() > 0 && (best < 0 || m.expected() > v.moves().get(best).expected()))
				best = i;
		}
		if (best < 0) return hold(v);
		var gap = v.moves().get(best).contact() ? rules.contactGap : rules.rangedGap;
		// Fires when the distance from the boss's edge to the partner's edge is within gapSlack of
		// the target gap.
		if (Math.abs(FieldShape.gap(v.boss(), v.bossWidth(), v.feet()) - v.width() * 0.5 - gap) <= rules.gapSlack)
			return new Act(Kind.USE, v.feet().x, v.feet().z, 0, best);

		var p = stand(v, gap);
		return new Act(Kind.MOVE, p.x, p.z, rules.speed, -1);
	}

	private Act hold(View v) {
		// Keeps the current distance but never closer than contactGap, so the partner only circles
		// to its flank while no move is ready.
		var gap = Math.max(rules.contactGap, FieldShape.gap(v.boss(), v.bossWidth(), v.feet()) - v.width() * 0.5);
		var p = stand(v, gap);
		if (Math.hypot(p.x - v.feet().x, p.z - v.feet().z) <= rules.gapSlack)
			return new Act(Kind.HOLD, v.feet().x, v.feet().z, 0, -1);
		return new Act(Kind.MOVE, p.x, p.z, rules.speed, -1);
	}

	private Vec3 stand(View v, double gap) {
		if (v.player() != null) {
			var view = FieldShape.yaw(v.boss(), v.player());
			var first = Math.abs(Mth.wrapDegrees(v.bossYaw() + side * rules.flank - view));
			var second = Math.abs(Mth.wrapDegrees(v.bossYaw() - side * rules.flank - view));
			// Switches sides when the current flank angle is closer to the player's direction than
			// the other by more than sideSwitch. This keeps the partner opposite the player, and
			// the margin stops it flipping back and forth every tick.
			if (second > first + rules.sideSwitch) side = -side;
		}

		var radius = v.bossWidth() * 0.5 + gap + v.width() * 0.5;
		return v.boss().add(
				FieldShape.dir(v.bossYaw() + side * (float) rules.flank).scale(radius)
		);
	}

	private Act dodge(View v) {
		if (v.danger() == null || !v.danger().hits(box(v, v.feet()))) return null;

		Vec3 best = null;
		var score = Double.MAX_VALUE;
		for (var step : rules.dodgeSteps) {
			for (var i = 0; i < rules.dodgeDirections; i++) {
				var p = v.feet().add(FieldShape.dir(360.0F * i / rules.dodgeDirections).scale(step));
				if (v.danger().hits(box(v, p))) continue;
				// Within one step length, points farther from the boss score lower and win.
				var n = step - 0.01 * Math.hypot(p.x - v.boss().x, p.z - v.boss().z);
				if (n < score) {
					score = n;
					best = p;
				}
			}
			// Stops at the first step length in list order that offers any safe point.
			if (best != null) break;
		}

		if (best == null) {
			var away = v.feet().subtract(v.boss());
			var len = Math.max(1.0e-3, Math.hypot(away.x, away.z));
			// With no safe point found, it runs 4 blocks horizontally straight away from the boss.
			// The 1e-3 floor avoids dividing by zero when standing on the boss's position.
			best = v.feet().add(away.x / len * 4.0, 0, away.z / len * 4.0);
		}
		return new Act(Kind.DODGE, best.x, best.z, rules.dodgeSpeed, -1);
	}

	private static AABB box(View v, Vec3 feet) {
		var r = v.width() * 0.5;
		return new AABB(feet.x - r, feet.y, feet.z - r, feet.x + r, feet.y + v.height(), feet.z + r);
	}
}
