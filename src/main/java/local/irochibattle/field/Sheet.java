/*
 * Turns a player's computed stats into display data for a stat sheet. of() builds groups in a
 * fixed order, and group() builds a row for each stat through row(). row() adds up the stat's
 * lines from Stats, puts a base value in front for health and mana, and attaches a hover card.
 * effects() adds derived numbers to that card from TowerRules values and partner skills. Each tip
 * gets a tone of +1, -1 or 0 from effect() or sign(). Every number shown goes through num() or
 * signed().
 */
package local.irochibattle.field;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/** The stat sheet: every stat, derived numbers, and the hover tips
 *  that show how each one is made. */
final class Sheet {

    /**
     * Lines from this source are folded into a row's base part rather than listed as their own
     * tips.
     */
    private static final String BASE = "기본";
    static final String CARRY = "갑옷 · 짐";

    /** One number with the math behind it, for hover tips. */
    record Tip(String text, String value, int tone) {}
    /** A stat: a display name, its value, the limit, whether it is over, an icon, and the tips. */
    record Row(String name, String value, String limit, boolean over,
               String icon, List<Tip> tip) {}
    record Group(String name, List<Row> rows) {}
    /** The sheet, and every type stat on it again. */
    record View(List<Group> groups, List<Group> types) {}

    /** How many type stats the main sheet shows. */
    private static final int TOP_TYPES = 3;

    /**
     * Rows in each group appear in the order of these lists.
     */
    private static final List<String> ATTACK = List.of(
            "체력", "물리 피해", "특수 피해", "이동속도", "최대 마나");
    private static final List<String> FIGHT = List.of(
            "공격속도", "스킬 가속", "치명타 확률", "치명타 피해",
            "원거리 공격 피해", "범위 공격 피해", "관통", "효과 지속시간", "도트 피해");
    private static final List<String> DEFENCE = List.of(
            "물리내성", "특수내성", "내구력", "발사체 내성", "범위 공격 내성", "낙하 피해 내성");
    private static final List<String> RECOVERY = List.of("재생", "회복력");
    private static final List<String> BODY = List.of(
            "무게", "힘", "정신력", "점프력", "사거리", "식욕",
            "지구력", "감각", "어그로", "물속 호흡", "수중 이동");

    /** Resistance stat -> what it stops. */
    private static final Map<String, String> TAKEN = Map.of(
            "물리내성", "받는 물리 피해", "특수내성", "받는 특수 피해",
            "내구력", "받는 모든 피해", "발사체 내성", "받는 발사체 피해",
            "범위 공격 내성", "받는 범위 피해", "낙하 피해 내성", "낙하 피해");

    private Sheet() {}

    /**
     * The partner list is used only for skill effects, and the kit only for the armor row. The
     * main groups always come in this order: 기본, 갑옷 · 짐, 전투, 방어, 회복, 타입, 몸.
     */
    static View of(ServerPlayer player, Stats s,
                   List<TowerRules.Species> partner, Kit kit) {
        List<Group> groups = new ArrayList<>();
        groups.add(group("기본", ATTACK, player, s, partner, Map.of()));
        // Armor and load are built by hand because their tips come from the kit and the carry
        // rules, not from stat lines, and only load uses the limit and over fields.
        groups.add(new Group("갑옷 · 짐", new ArrayList<>(List.of(armor(kit), load(s)))));
        groups.add(group("전투", FIGHT, player, s, partner, Map.of()));
        groups.add(group("방어", DEFENCE, player, s, partner, Map.of()));
        groups.add(group("회복", RECOVERY, player, s, partner, Map.of()));

        /* Type stats: the main sheet shows the {@link #TOP_TYPES} largest
         * nonzero ones, the type view shows them all. */
        List<String> damage = new ArrayList<>();
        List<String> defence = new ArrayList<>();
        Map<String, String> icons = new HashMap<>();
        // Every TYPES entry gives one damage row and one resistance row; the value is the display
        // name and the key becomes the icon id in the pixelmon namespace.
        for (Map.Entry<String, String> t : Stats.TYPES.entrySet()) {
            damage.add(t.getValue() + " 타입 피해");
            defence.add(t.getValue() + " 타입 내성");
            icons.put(t.getValue() + " 타입 피해", "pixelmon:" + t.getKey());
            icons.put(t.getValue() + " 타입 내성", "pixelmon:" + t.getKey());
        }
        List<String> held = new ArrayList<>(damage);
        held.addAll(defence);
        // Zero stats are dropped so an unused type never takes a top slot; with fewer than
        // TOP_TYPES left the subList is shorter, down to empty.
        held.removeIf(name -> s.get(name) == 0.0);
        // Sorting by descending magnitude ranks large penalties with large bonuses, so values 5,
        // -12, 3 order as -12, 5, 3; List.sort is stable, so ties keep damage before resistance.
        held.sort(Comparator.comparingDouble(name -> -Math.abs(s.get(name))));
        groups.add(group("타입", held.subList(0, Math.min(TOP_TYPES, held.size())),
                player, s, partner, icons));
        groups.add(group("몸", BODY, player, s, partner, Map.of()));

        return new View(groups, List.of(
                group("타입 피해", damage, player, s, partner, icons),
                group("타입 내성", defence, player, s, partner, icons)));
    }

    private static Group group(String name, List<String> stats, ServerPlayer player,
                               Stats s, List<TowerRules.Species> partner,
                               Map<String, String> icons) {
        List<Row> rows = new ArrayList<>();
        for (String n : stats) {
            Row r = row(n, player, s, partner);
            // Rows are rebuilt only to set the icon; stats with no icon entry get an empty one.
            rows.add(new Row(r.name(), r.value(), r.limit(), r.over(),
                    icons.getOrDefault(n, ""), r.tip()));
        }
        return new Group(name, rows);
    }

    /** One stat row: its total, and a hover card listing its parts and effects. */
    private static Row row(String name, ServerPlayer player, Stats s,
                           List<TowerRules.Species> partner) {
        double gear = 0, skill = 0;
        List<Tip> tip = new ArrayList<>();
        // A stat with no lines gives zero parts and only the base and effects.
        for (Stats.Line l : s.lines().getOrDefault(name, List.of())) {
            if (BASE.equals(l.from())) gear += l.value();
            else {
                skill += l.value();
                tip.add(new Tip(l.from(), signed(l.value()), sign(l.value())));
            }
        }
        double base = switch (name) {
            case "체력" -> {
                AttributeInstance hp = player.getAttribute(Attributes.MAX_HEALTH);
                // Health base is the attribute's base value scaled by Balance.of; with no
                // attribute it falls back to 20, unscaled.
                yield hp == null ? 20 : hp.getBaseValue() * Balance.of(player);
            }
            case "최대 마나" -> TowerRules.get().baseMana;
            default -> 0;
        };
        /* The 기본 lines add onto the base value. */
        base += gear;
        // Max mana shows the total from Stats instead of base plus skill, while the card below
        // still lists the same base and lines.
        double value = "최대 마나".equals(name) ? s.maxMana() : base + skill;

        /* The hover card: the total first, then what it is made of,
         * then its effects. */
        List<Tip> card = new ArrayList<>();
        card.add(new Tip(name + " " + num(value, 1), "", 0));
        // The base tip is left out when zero, so most stats show only their sources.
        if (base != 0) card.add(new Tip(BASE, num(base, 1), 0));
        card.addAll(tip);
        List<Tip> effects = effects(name, s, partner);
        if (!effects.isEmpty()) {
            card.add(new Tip("효과", "", 0));
            card.addAll(effects);
        }
        return new Row(name, num(value, 1), "", false, "", card);
    }

    private static Row armor(Kit kit) {
        // The headline is the kit's armor; each piece tip is that piece's armor modifier times
        // armorShare, and pieces adding nothing are skipped.
        double actual = kit.armor();
        double share = TowerRules.get().armorShare;
        List<Tip> tip = new ArrayList<>();
        tip.add(new Tip("방어도 " + num(actual, 1), "", 0));
        /* One tip per armor piece. */
        for (EquipmentSlot slot : Kit.ARMOR) {
            ItemStack stack = kit.slot(slot);
            double point = stack.isEmpty() ? 0 : Stats.modifiers(stack, slot, Attributes.ARMOR) * share;
            if (point != 0)
                tip.add(new Tip(stack.getHoverName().getString(), signed(point), sign(point)));
        }
        return new Row("방어도", num(actual, 1), "", false, "", tip);
    }

    private static Row load(Stats s) {
        TowerRules rules = TowerRules.get();
        List<Tip> tip = new ArrayList<>();
        tip.add(new Tip("짐 " + num(s.load, 1), "", 0));
        for (Stats.Line l : s.lines().getOrDefault("무게", List.of()))
            if (l.carried()) tip.add(new Tip(l.from(), num(l.value(), 1), 0));

        tip.add(new Tip("효과", "", 0));
        tip.add(effect("운반 한도", num(s.carry, 1), s.carry, rules.carry, 1));
        // The slowdown is capped at overloadCap, and the attack penalty scales off the capped
        // value; e.g. overload 30, cap 20, factor 0.5 gives -20% move and -10 attack speed.
        double slow = Math.min(rules.overloadCap, s.overload);
        if (slow > 0) {
            tip.add(new Tip("이동속도", "-" + num(slow, 1) + "%", -1));
            tip.add(new Tip("공격속도", "-" + num(slow * rules.overloadAttackSpeed, 1), -1));
        }
        // The limit column shows carry capacity, and the row is flagged over whenever overload is
        // positive.
        return new Row("짐", num(s.load, 1), num(s.carry, 1), s.overload > 0, "", tip);
    }

    /** What the stat does, and what the partners' skills add to it. */
    private static List<Tip> effects(String name, Stats s,
                                     List<TowerRules.Species> partner) {
        List<Tip> fx = new ArrayList<>();
        TowerRules rules = TowerRules.get();
        double v = s.get(name);

        /* A resistance stat: how much of the matching hit is still taken. */
        String hurt = TAKEN.get(name);
        // Type resistances are not in TAKEN, so their label is built from the type name with the
        // suffix cut off, for example 불 타입 내성 becomes 받는 불 피해.
        if (hurt == null && name.endsWith(" 타입 내성"))
            hurt = "받는 " + name.substring(0, name.length() - " 타입 내성".length()) + " 피해";
        // Fall resistance is measured against the physical-resistance multiplier instead of 1, so
        // its tone shows only what it adds beyond 물리내성; with good set to -1, a multiplier below
        // neutral reads as favourable.
        double actual = "낙하 피해 내성".equals(name) ? s.fallResist() : Stats.k(v);
        if (hurt != null)
            fx.add(effect(hurt, "×" + num(actual, 2), actual,
                    "낙하 피해 내성".equals(name) ? Stats.k(s.get("물리내성")) : 1, -1));

        switch (name) {
            case "재생" -> {
                fx.add(effect("초당 회복", num(s.regenPerSecond(), 2), s.regenPerSecond(), 0, 1));
            }
            case "회복력" -> {
                fx.add(effect("회복", "×" + num(s.recovery(), 2), s.recovery(), 1, 1));
                fx.add(effect("마나 초당 회복", num(s.manaPerSecond(), 2),
                        s.manaPerSecond(), Math.max(0, rules.manaRegen), 1));
            }
            case "치명타 확률" -> {
                double chance = Math.min(100, Math.max(0, v));
                fx.add(effect("치명타", num(chance, 0) + "%", chance, 0, 1));
            }
            case "치명타 피해" -> {
                fx.add(effect("치명타 배율", "×" + num(s.critScale(), 2), s.critScale(), rules.crit, 1));
            }
            case "공격속도" -> {
                // Attack speed is shown as a swing interval; e.g. attackSpeed 0.25 gives 1/1.25 =
                // ×0.8, and shorter is good.
                double interval = 1 / (1 + s.attackSpeed());
                fx.add(effect("평타 간격", "×" + num(interval, 2), interval, 1, -1));
            }
            case "스킬 가속" -> {
                fx.add(effect("정수 기술 쿨타임", "×" + num(s.cooldownScale(), 2), s.cooldownScale(), 1, -1));
            }
            case "효과 지속시간" -> {
                fx.add(effect("내가 거는 상태", signed(s.effectSeconds()) + "초", s.effectSeconds(), 0, 1));
            }
            case "도트 피해" -> {
                fx.add(effect("내 지속 피해 초당", signed(s.dotBonus()), s.dotBonus(), 0, 1));
            }
            case "관통" -> {
                fx.add(effect("몹 방어 · 특방", v > 0 ? "-" + num(v, 1) : "0", Math.max(0, v), 0, 1));
            }
            case "이동속도" -> {
                // The cap and floor flags only change the label text; the tone still comes from
                // s.speed() against 0.
                boolean capped = v > rules.speedCap, floored = v < -50;
                fx.add(effect("이동 속도", "×" + num(1 + s.speed(), 2)
                        + (capped ? " (상한)" : floored ? " (하한)" : ""), s.speed(), 0, 1));
            }
            case "사거리" -> {
                fx.add(effect("손 닿는 거리", signed(v) + "칸", v, 0, 1));
            }
            case "무게" -> {
                double taken = s.knockTaken();
                fx.add(effect("받는 넉백", "×" + num(taken, 2)
                        + (taken >= rules.knockMax ? " (상한)" : taken <= rules.knockMin ? " (하한)" : ""),
                        taken, Mth.clamp(1.0, rules.knockMin, rules.knockMax), -1));
                fx.add(effect("주는 넉백", "×" + num(s.knockGiven(), 2), s.knockGiven(), 1, 1));
                fx.add(effect("낙하 피해", "×" + num(s.fallWeight(), 2), s.fallWeight(), 1, -1));
                fx.add(effect("철퇴 · 몸통 돌진", "×" + num(s.slam(), 2), s.slam(), 1, 1));
                fx.add(effect("공중부양 저항", signed(s.levitationResist()), s.levitationResist(), 0, 1));
            }
            case "점프력" -> {
                // The jump value is shown as 1.25 times highJump in blocks, with 1 as neutral.
                fx.add(effect("높은 점프", num(1.25 * s.highJump(), 2) + "칸", s.highJump(), 1, 1));
            }
            case "식욕" -> {
                fx.add(effect("음식 회복", "×" + num(s.appetite(), 2), s.appetite(), 1, 1));
                fx.add(effect("허기 소모", "×" + num(s.appetite(), 2), s.appetite(), 1, -1));
            }
            case "지구력" -> {
                double stamina = rules.stamina.base + v;
                fx.add(effect("최대 기력", num(stamina, 1), stamina, rules.stamina.base, 1));
            }
            case "힘" -> {
                fx.add(effect("운반 한도", signed(v), v, 0, 1));
                double dmg = 1 + v * rules.strengthPerPoint;
                fx.add(effect("물리 피해", "×" + num(dmg, 3), dmg, 1, 1));
            }
            case "정신력" -> {
                double dmg = 1 + v * rules.spiritPerPoint, kept = Stats.k(v);
                fx.add(effect("특수 피해", "×" + num(dmg, 3), dmg, 1, 1));
                fx.add(effect("피로 쌓임", "×" + num(kept, 2), kept, 1, -1));
            }
            case "감각" -> {
                fx.add(effect("미니맵 반지름", num(s.mapRadius(), 1) + "청크",
                        s.mapRadius(), rules.mapChunks, 1));
            }
            case "어그로" -> {
                // Passing 0 as good makes aggro's tone always neutral, whichever way it moves.
                fx.add(effect("몹이 노리는 정도", "×" + num(s.aggro(), 2), s.aggro(), 1, 0));
            }
            case "물속 호흡" -> {
                fx.add(effect("숨", signed(s.breathSeconds()) + "초", s.breathSeconds(), 0, 1));
            }
            case "수중 이동" -> {
                fx.add(effect("물속 속도", "×" + num(1 + s.swim(), 2), s.swim(), 0, 1));
            }
            default -> {
            }
        }

        // Partner skill lines and the arrow share are shown only for a nonzero stat.
        if (v != 0) {
            /* Damage the partners' skills draw from this stat. */
            for (TowerRules.Species species : partner) {
                TowerRules.Skill skill = species.essence == null ? null : species.essence.skill;
                // Partners with no essence, no skill, a skill that deals no damage, or a skill
                // that does not draw on this stat add nothing.
                if (skill == null || !skill.hurts || !Stats.feeds(skill, name)) continue;
                double points = s.skillStat(name) * Stats.coefficient(skill);
                if (points != 0) fx.add(effect(skill.name, signed(points), points, 0, 1));
            }

            /* The part of ranged damage that goes to arrows and tridents. */
            if ("원거리 공격 피해".equals(name)) fx.add(
                    effect("화살 · 삼지창", signed(s.arrowBonus()), s.arrowBonus(), 0, 1));
        }
        return fx;
    }

    private static Tip effect(String from, String result, double value, double neutral, int good) {
        // The difference is rounded at a thousandth, so gaps under 0.0005 count as neutral. e.g.
        // value 0.8, neutral 1, good -1: round(-200) gives -1, times -1 gives +1, favourable.
        return new Tip(from, result, good * (int) Math.signum(Math.round((value - neutral) * 1000)));
    }

    /**
     * Rounding at tenths matches the one-place display, so anything under 0.05 in size has no
     * tone.
     */
    private static int sign(double v) { return (int) Math.signum(Math.round(v * 10)); }

    /** Rounded for display, trailing zeros dropped. */
    static String num(double v, int places) {
        double scale = Math.pow(10, places);
        // Math.round rounds halves up, so num(1.25, 1) gives 12.5, then 13, then 1.3.
        v = Math.round(v * scale) / scale;
        if (v == 0) v = 0; // -0 would print a minus sign
        String out = String.format(Locale.ROOT, "%." + places + "f", v);
        // Trailing zeros are stripped only after a decimal point, so 2.50 becomes 2.5 and 3.00
        // becomes 3, while 10 at zero places keeps its zero.
        return out.contains(".") ? out.replaceAll("0+$", "").replaceAll("\\.$", "") : out;
    }

    static String signed(double v) {
        String n = num(v, 1);
        // Positive values get a plus sign; zero and negatives print as num gives them, at one
        // place.
        return n.equals("0") || n.startsWith("-") ? n : "+" + n;
    }
}
