/*
 * Each second, works out a status level for every Kind from the player's stamina, food and load.
 * It stores the levels in the fighter, marking it dirty only when they change, and sets each level
 * as a mob effect on the player. A player who is not inside gets all zeros. tips later turns the
 * stored levels into tooltip text, so it reflects whatever second last wrote.
 */
package local.irochibattle.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import local.irochibattle.net.Net;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class Moodles {
	public enum Kind {
		TIRED("힘듦", TowerEffects.TIRED, false),
		FATIGUE("피로", TowerEffects.FATIGUE, false),
		HUNGRY("배고픔", TowerEffects.HUNGRY, false),
		OVERLOAD("과적", TowerEffects.OVERLOAD, false),
		WELL_FED("든든함", TowerEffects.WELL_FED, true),
		RESTING("휴식", TowerEffects.RESTING, true);
		public final String label;
		public final DeferredHolder<MobEffect, MobEffect> effect;
		public final boolean good;
		Kind(String label, DeferredHolder<MobEffect, MobEffect> effect, boolean good) {
			this.label = label;
			this.effect = effect;
			this.good = good;
		}
		/**
		 * Matches on the underlying effect object, not the holder, and returns null for an effect
		 * that belongs to no Kind.
		 */
		public static Kind of(Holder<MobEffect> e) {
			for (var k : values())
				if (k.effect.value() == e.value()) return k;
			return null;
		}

		public String id() {
			return effect.getId().getPath();
		}
	}

	private Moodles() {}

	static void second(ServerPlayer player, Fighter fighter) {
		// A fresh array is all zeros, so leaving the area clears every effect through the same
		// show loop.
		var levels = fighter.inside ? levels(player, fighter) : new int[Kind.values().length];
		if (!Arrays.equals(levels, fighter.moodles)) {
			fighter.moodles = levels;
			fighter.dirty = true;
		}
		for (var k : Kind.values()) show(player, k, levels[k.ordinal()]);
	}

	private static int[] levels(ServerPlayer player, Fighter fighter) {
		var m = TowerRules.get().moodles;
		var stamina = Stamina.data(player);
		var levels = new int[Kind.values().length];
		// Fatigue comes first because the stamina maximum used for TIRED depends on the fatigue
		// level.
		levels[Kind.FATIGUE.ordinal()] = level(m.fatigue, stamina.fatigue);
		var max = Stamina.max(fighter, levels[Kind.FATIGUE.ordinal()]);
		// TIRED measures the percent of stamina missing: 30 of a max of 120 gives 100 * (1 - 0.25)
		// = 75. Negative stamina counts as 0, and the 1e-6 floor keeps a zero max from dividing by
		// zero.
		levels[Kind.TIRED.ordinal()] = level(m.tired, 100 * (1 - Math.min(1, Math.max(0, stamina.value) / Math.max(1e-6, max))));

		var food = player.getFoodData();
		// Hunger is the missing food points, so a food level of 14 gives 6.
		levels[Kind.HUNGRY.ordinal()] = level(m.hungry, 20 - food.getFoodLevel());
		levels[Kind.OVERLOAD.ordinal()] = level(m.overload, fighter.stats.overload);
		levels[Kind.WELL_FED.ordinal()] = food.getFoodLevel() >= 20 && food.getSaturationLevel() > 0 ? 1 : 0;
		levels[Kind.RESTING.ordinal()] = fighter.quietTicks() >= TowerRules.get().stamina.restSeconds * 20 ? 1 : 0;
		return levels;
	}

	/**
	 * Counts how many thresholds the value reaches, in any order: thresholds [20, 50, 80] with
	 * value 60 give level 2, and an empty list always gives 0.
	 */
	static int level(List<Double> thresholds, double value) {
		int level = 0;
		for (double t : thresholds) if (value >= t) level++;
		return level;
	}

	private static void show(ServerPlayer player, Kind kind, int level) {
		TowerEffects.level(player, kind.effect, level);
	}

	static List<Net.TowerBody.Tip> tips(Fighter fighter) {
		var rules = TowerRules.get();
		var m = rules.moodles;
		var tips = new ArrayList<Net.TowerBody.Tip>();
		for (var k : Kind.values()) {
			var level = fighter.moodles[k.ordinal()];
			if (level <= 0) continue;
			var lines = new ArrayList<String>();
			switch (k) {
				case TIRED -> {
					if (level >= 2) lines.add("공격속도 " + Sheet.signed(m.tiredAttackSpeed));
					if (level >= 4) lines.add("이동속도 " + Sheet.signed(m.tiredSpeed) + "%");
					if (level >= 3) lines.add("달리기 불가");
					if (level >= 4) lines.add("높은 점프 불가");
				}
				case FATIGUE -> {
					lines.add("최대 기력 -" + Sheet.num(m.fatigueMax * level * 100, 0) + "%");
					lines.add("휴식 회복 -" + Sheet.num(m.fatigueRest * level * 100, 0) + "%");
				}
				case HUNGRY -> {
					if (level >= 2) lines.add("공격속도 " + Sheet.signed(m.hungryAttackSpeed * (level - 1)));
					// Uses the level-th threshold: with [6, 10, 14] at level 3, 20 - 14 = 6, so
					// the sprint line is added.
					if (20 - m.hungry.get(level - 1) <= 6) lines.add("달리기 불가");
				}
				case OVERLOAD -> {
					var slow = Math.min(rules.overloadCap, fighter.stats.overload);
					lines.add("이동속도 -" + Sheet.num(slow, 1) + "%");
					lines.add("공격속도 -" + Sheet.num(slow * rules.overloadAttackSpeed, 1));
				}
				case WELL_FED -> lines.add("주는 피해 +" + Sheet.num(m.wellFed * 100, 0) + "%");
				case RESTING -> lines.add("기력 회복");
			}
			// All lines of one Kind are joined into a single line; a Kind with no lines sends an
			// empty list.
			tips.add(new Net.TowerBody.Tip(k.id(), lines.isEmpty() ? List.of() : List.of(String.join(" · ", lines))));
		}
		return tips;
	}
}
