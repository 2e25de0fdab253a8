/*
 * Tracks a player's unhealed wounds and turns them into a bleed stage from 0 to 4, shown as an
 * effect level. wound records hits and second is called periodically to deal damage over time.
 * update recomputes the stage before each, dropping wounds once health climbs back. cut, taken,
 * critBonus and tip expose the stage's penalties.
 */
package local.irochibattle.field;

import java.util.ArrayList;
import java.util.List;

import local.irochibattle.net.Net;

import net.minecraft.server.level.ServerPlayer;

final class Bleed {
	/**
	 * before is health at the hit and dealt the damage. big marks hits of at least the first stage
	 * fraction of max health.
	 */
	private record Wound(float before, float dealt, boolean big) {}

	private final List<Wound> wounds = new ArrayList<>();
	private int stage;
	private String by = "";

	void wound(ServerPlayer player, float before, float dealt, String source) {
		if (dealt <= 0 || !player.isAlive()) {
			return;
		}
		wounds.add(new Wound(before, dealt, dealt >= player.getMaxHealth() * TowerRules.get().bleed.stages.get(0)));
		by = source;
		update(player);
	}

	void second(ServerPlayer player) {
		update(player);
		if (stage < 2 || !player.isAlive()) {
			return;
		}
		TowerRules.BleedRules bleed = TowerRules.get().bleed;
		// Stage 2 uses ticks[0] and stage 4 uses ticks[2], as a fraction of max health. Dividing
		// by Balance.of cancels the damage hook's multiplication.
		double raw = player.getMaxHealth() * bleed.ticks.get(stage - 2);
		// Resetting invulnerability keeps the tick from being ignored after a recent hit.
		player.invulnerableTime = 0;
		player.hurt(new Combat.Hit(player.serverLevel(), Combat.DOT, null, by, null, false, false),
				(float) (raw / Balance.of(player)));
		if (!player.isAlive()) {
			clear(player);
		}
	}

	private void update(ServerPlayer player) {
		TowerRules.BleedRules bleed = TowerRules.get().bleed;
		float hp = player.getHealth();
		float max = player.getMaxHealth();
		// A wound closes once health reaches its pre-hit value, capped at the current maximum.
		wounds.removeIf(wound -> hp >= Math.min(wound.before, max));
		double largest = 0;
		for (Wound wound : wounds) {
			if (wound.big) {
				// Counts only the still-missing part of each big wound: max 20, before 20, dealt
				// 8, now 16 adds min(8, 4) = 4.
				largest += Math.max(0, Math.min(wound.dealt, Math.min(wound.before, max) - hp));
			}
		}
		int level = 0;
		if (!wounds.isEmpty()) {
			level = 1;
			// Each stage threshold reached by the unhealed big-wound damage raises the stage
			for (double fraction : bleed.stages) {
				// The small tolerance keeps float rounding from missing a threshold the damage
				// exactly meets.
				if (largest >= max * fraction - 1e-4) {
					level++;
				}
			}
		}
		stage = Math.min(level, 4);
		TowerEffects.level(player, TowerEffects.BLEED, stage);
	}

	int stage() {
		return stage;
	}

	double cut() {
		return stage >= 2 ? TowerRules.get().bleed.healCut.get(stage - 2) : 0;
	}

	double taken() {
		return stage >= 2 ? TowerRules.get().bleed.taken : 0;
	}

	double critBonus() {
		TowerRules.BleedRules bleed = TowerRules.get().bleed;
		return Math.min(bleed.woundCritCap, wounds.size() * bleed.perWoundCrit);
	}

	Net.TowerBody.Tip tip() {
		if (stage <= 0) {
			return null;
		}
		TowerRules.BleedRules bleed = TowerRules.get().bleed;
		List<String> lines = new ArrayList<>();
		if (stage >= 2) {
			lines.add("초당 체력 -" + Sheet.num(bleed.ticks.get(stage - 2) * 100, 1) + "%");
			lines.add("회복 -" + Sheet.num(cut() * 100, 0) + "%");
			lines.add("받는 피해 +" + Sheet.num(taken() * 100, 0) + "%");
		}
		lines.add("급소 확률 +" + Sheet.num(critBonus() * 100, 0) + "%p");
		return new Net.TowerBody.Tip(TowerEffects.BLEED.getId().getPath(), List.of(String.join(" · ", lines)));
	}

	void clear(ServerPlayer player) {
		wounds.clear();
		stage = 0;
		TowerEffects.level(player, TowerEffects.BLEED, 0);
	}
}
