package local.irochibattle.field;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * 상태이상 — 모험가와 몹에게 거는 것, 매 틱 굴리는 것, 풀어 주는 것과 그에 맞춘 포션 효과 표시.
 */
final class Status {

    /** 도트(지속피해) 상태. */
    static final Set<String> DOTS = Set.of("독", "시듦", "불붙음", "동결");

    /** 동결이 이동속도에 주는 묘수 배율. */
    private static final double FREEZE_SLOW = 0.5;

    /** 내성 초과분이 이만큼 쌓이면 발효 시간이 0이 된다. */
    private static final double BLOCK_SPAN = 0.3;

    /**
     * 상태 하나에 붙는 포션 효과 — leveled면 단계에 맞춘 증폭으로 걸고, icon이면 모험가에게만 건다.
     */
    private record Look(Holder<MobEffect> effect, boolean leveled, boolean icon) {}

    private static final Map<String, List<Look>> LOOKS = Map.ofEntries(
        Map.entry("둔화", List.of(new Look(MobEffects.MOVEMENT_SLOWDOWN, true, false))),
        Map.entry("공속 감소", List.of(new Look(MobEffects.DIG_SLOWDOWN, true, false))),
        Map.entry("실명", List.of(new Look(MobEffects.BLINDNESS, false, false))),
        Map.entry("어둠", List.of(new Look(MobEffects.DARKNESS, false, false))),
        Map.entry("멀미", List.of(new Look(MobEffects.CONFUSION, false, false))),
        Map.entry("독", List.of(new Look(MobEffects.POISON, false, false))),
        Map.entry("시듦", List.of(new Look(MobEffects.WITHER, false, false))),
        Map.entry("공중부양", List.of(new Look(MobEffects.LEVITATION, false, false))),
        Map.entry("굳힘", List.of(
            new Look(MobEffects.MOVEMENT_SLOWDOWN, true, false),
            new Look(MobEffects.DIG_SLOWDOWN, false, false))),
        Map.entry("불붙음", List.of(new Look(TowerEffects.BURNING, false, true))),
        Map.entry("동결", List.of(new Look(TowerEffects.FROZEN, false, true))));

    private Status() {}

    /**
     * 상태이상 하나. {@code mob}은 강도 묘수, {@code left}는 남은 틱이다. {@code dot}/{@code caster}/{@code by}는 지속피해 상태에만 의미가 있다.
     */
    static final class Active {

        final String name;
        final String tier;
        final int level;
        final double mob;
        int left;
        double dot;
        int caster;
        String by;
        /** 걸린 뒤 지난 틱 — 도트 주기를 센다. */
        int age;

        Active(String name, String tier, int level, double mob, int left, double dot, int caster, String by) {
            this.name = name;
            this.tier = tier;
            this.level = level;
            this.mob = mob;
            this.left = left;
            this.dot = dot;
            this.caster = caster;
            this.by = by;
        }
    }

    /** 번으로 쌓이지 않는다 — 같은 이름이면 한 건이 오래 이어지고 강한 도트가 덮어쓴다. */
    static final class Bag {

        /** 이름 → 상태. 걸린 순서를 지킨다. */
        private final Map<String, Active> on = new LinkedHashMap<>();

        boolean has(String name) {
            return on.containsKey(name);
        }

        boolean dot() {
            for (String name : DOTS) {
                if (on.containsKey(name)) return true;
            }
            return false;
        }

        boolean empty() {
            return on.isEmpty();
        }

        /** 포션 효과는 건드리지 않는다. 효과까지 걷으려면 {@link #clear(LivingEntity, Bag)}를 쓴다. */
        void clear() {
            on.clear();
        }

        /** 같은 이름이 있으면 남은 시간은 긴 쪽을, 도트는 더 센 쪽(과 그 시전자)을 남긴다. */
        Active put(Active next) {
            Active active = on.get(next.name);
            if (active == null) {
                on.put(next.name, next);
                return next;
            }
            active.left = Math.max(active.left, next.left);
            if (next.dot > active.dot) {
                active.dot = next.dot;
                active.caster = next.caster;
                active.by = next.by;
            }
            return active;
        }

        /** 이동속도 배율(곱셈). 동결은 묘수의 절반만 먹인다. */
        double slow() {
            double factor = 1.0;
            for (Active active : on.values()) {
                factor *= switch (active.name) {
                    case "둔화", "굳힘" -> 1.0 - active.mob;
                    case "동결" -> 1.0 - FREEZE_SLOW * active.mob;
                    default -> 1.0;
                };
            }
            return Math.max(0.0, factor);
        }

        /** 공격 간격 배율(곱셈). '공속 감소'와 '굳힘'이 늘린다. */
        double tempo() {
            double factor = 1.0;
            for (Active active : on.values()) {
                if ("공속 감소".equals(active.name)) {
                    factor *= 1.0 + active.mob;
                } else if ("굳힘".equals(active.name)) {
                    // '공속 감소' 하 단계 수치를 쓰고, 규칙에 없으면 0.1
                    TowerRules.Tier slowed = TowerRules.get().tier("공속 감소", "하");
                    factor *= 1.0 + (slowed == null ? 0.1 : slowed.mob);
                }
            }
            return factor;
        }

        /** 실명·어둠·멀미가 겹치면 가장 짙은 쪽이 이긴다. */
        double blind() {
            double result = 0.0;
            for (Active active : on.values()) {
                if ("실명".equals(active.name)
                    || "어둠".equals(active.name)
                    || "멀미".equals(active.name)) {
                    result = Math.max(result, active.mob);
                }
            }
            return Math.min(1.0, result);
        }
    }

    // ----- 걸기 -----

    /** 몹의 공격으로 모험가에게 거는 상태이상 — 등급 내성과 모험가의 저항으로 시간이 줄어든다. */
    static void fromMob(
        ServerPlayer player,
        Mobs.Mob mob,
        String element,
        String tier,
        String school,
        boolean magic,
        double influence,
        double dealt
    ) {
        Fighter hero = Tower.fighter(player);
        TowerRules rules = TowerRules.get();
        TowerRules.Tier spec = rules.tier(element, tier);
        if (hero == null || spec == null) return;
        if ("동결".equals(element) && !player.canFreeze()) return;

        TowerRules.Grade grade = rules.grade(mob.species.grade);
        double seconds = spec.seconds;
        double surplus = influence - (magic ? grade.special : grade.physical);
        if (surplus > 0) seconds *= Math.max(0.0, 1.0 - surplus / BLOCK_SPAN);

        double resistance = hero.stats.get(Stats.resist(school));
        if ("공중부양".equals(element)) {
            resistance += hero.stats.levitationResist();
        }
        double efficacy = grade.strength / (grade.strength + Math.max(0, resistance));
        boolean dot = DOTS.contains(element);
        // 도트는 시간 대신 피해량이 줄어든다
        if (!dot) seconds *= efficacy;
        if (seconds < 0.5) return;

        Active active = hero.status.put(
            new Active(
                element,
                tier,
                spec.level,
                spec.mob,
                (int) Math.round(seconds * 20.0),
                dot ? dealt * spec.percent / 100.0 * efficacy : 0.0,
                mob.enemy.body.getId(),
                mob.enemy.name
            )
        );
        show(player, active);
    }

    /** 모험가가 몹에게 거는 상태이상. */
    static void fromPlayer(
        Mobs.Mob mob,
        ServerPlayer source,
        String element,
        String tier,
        String school,
        double dealt,
        TowerRules.Skill carry
    ) {
        TowerRules rules = TowerRules.get();
        TowerRules.Tier spec = rules.tier(element, tier);
        if (spec == null || immune(mob, element)) return;
        if (mob.enemy.hp() <= 0) return;
        Fighter hero = Tower.fighter(source);
        Stats stats = hero == null ? Stats.NONE : hero.stats;
        double seconds = spec.seconds + stats.effectSeconds();
        double efficacy = Combat.rawEffectiveness(mob, school);
        if (efficacy <= 0) return;
        // 불리한 상성은 시간을 반으로
        if (efficacy < 1.0) seconds *= 0.5;
        double strength = rules.playerStrength / (rules.playerStrength + Math.max(0, rules.grade(mob.species.grade).resist));
        boolean dot = DOTS.contains(element);
        double damage = 0;
        if (dot) {
            damage = (dealt * spec.percent / 100.0 + stats.dotBonus()) * strength;
            // 기술이 지정한 타입의 몹에게는 도트가 그 배율로 바뀐다
            if (carry != null && carry.worseBy > 0 && mob.typeNames().stream().anyMatch(carry.worseOn::contains)) {
                damage *= carry.worseBy;
            }
        } else {
            seconds *= strength;
        }
        if (seconds < 0.5) return;
        Active applied = mob.status.put(
            new Active(
                element,
                tier,
                spec.level,
                spec.mob,
                (int) Math.round(seconds * 20.0),
                damage,
                source.getId(),
                source.getGameProfile().getName()
            )
        );
        show(mob.enemy.body, applied);
    }

    /** 타입으로 막히는 상태이상. 공중부양은 땅에 서 있지 않은 몹에게도 걸리지 않는다. */
    static boolean immune(Mobs.Mob mob, String element) {
        List<String> type = mob.typeNames();
        return switch (element) {
            case "독" -> type.contains("poison") || type.contains("steel");
            case "동결" -> type.contains("ice");
            case "불붙음" -> type.contains("fire");
            case "공중부양" -> type.contains("flying") || !mob.enemy.grounded();
            default -> false;
        };
    }

    // ----- 시각 -----

    /**
     * 상태에 맞는 포션 효과를 건다. 이미 더 강하고 더 긴 같은 효과가 있으면 덮지 않는다.
     */
    private static void show(LivingEntity body, Active active) {
        int ticks = active.left;
        for (Look look : LOOKS.getOrDefault(active.name, List.of())) {
            if (look.icon && !(body instanceof Player)) continue;
            int amplifier = look.leveled ? active.level - 1 : 0;
            MobEffectInstance existing = body.getEffect(look.effect);
            if (existing == null || existing.getAmplifier() <= amplifier || existing.getDuration() <= ticks) {
                body.addEffect(
                    new MobEffectInstance(look.effect, ticks, Math.max(0, amplifier), false, !look.icon, true)
                );
            }
        }
        if ("불붙음".equals(active.name)) {
            body.setRemainingFireTicks(Math.max(body.getRemainingFireTicks(), ticks));
        }
    }

    /** 불을 끄거나 동결치를 0으로 돌린다. */
    private static void quench(LivingEntity body, Active active) {
        if ("불붙음".equals(active.name)) body.clearFire();
        else if ("동결".equals(active.name)) body.setTicksFrozen(0);
    }

    /** 상태에 묶인 포션 효과를 걷는다. */
    private static void drop(LivingEntity body, Active active) {
        for (Look look : LOOKS.getOrDefault(active.name, List.of())) {
            body.removeEffect(look.effect);
        }
        quench(body, active);
    }

    /** 모든 상태를 비우고 그 효과를 걷는다. */
    static void clear(LivingEntity body, Bag bag) {
        List<Active> fallen = List.copyOf(bag.on.values());
        bag.clear();
        for (Active active : fallen) {
            drop(body, active);
        }
    }

    /**
     * 포션 효과가 풀렸을 때(우유 등) — 그 효과에 묶인 상태만 함께 지운다.
     */
    static void cured(LivingEntity body, Bag bag, Holder<MobEffect> cure) {
        bag.on.values().removeIf(active -> {
            for (Look look : LOOKS.getOrDefault(active.name, List.of())) {
                if (look.effect.value() == cure.value()) {
                    quench(body, active);
                    return true;
                }
            }
            return false;
        });
    }

    // ----- 틱 -----

    /** 모험가 한 사람의 상태이상을 굴린다. 도트로 죽으면 모든 상태를 걷고 멈춘다. */
    static void tick(ServerPlayer player, Fighter hero) {
        Bag status = hero.status;
        if (status.empty()) return;
        ServerLevel level = player.serverLevel();
        for (Active active : List.copyOf(status.on.values())) {
            // 이 틱 도중에 바뀌거나 지워진 항목은 건너뛴다
            if (status.on.get(active.name) != active) continue;
            // 물에 들어가면 불이 꺼진다
            if ("불붙음".equals(active.name) && player.isInWaterOrBubble()) {
                status.on.remove(active.name, active);
                drop(player, active);
                continue;
            }
            if ("동결".equals(active.name)) {
                int needed = player.getTicksRequiredToFreeze();
                int target = active.mob >= 1.0 ? needed + 2 : needed / 2;
                player.setTicksFrozen(target);
            }
            // 도트는 20틱마다 들어간다
            if (active.dot > 0 && ++active.age % 20 == 0) {
                float loss = (float) active.dot;
                // 독으로는 죽지 않는다
                if ("독".equals(active.name)) loss = Math.min(loss, (player.getHealth() - 1) / Balance.of(player));
                if (loss > 0) {
                    player.invulnerableTime = 0;
                    player.hurt(new Combat.Hit(level, Combat.DOT, level.getEntity(active.caster), active.by, null, false, false), loss);
                }
                if (!player.isAlive()) { clear(player, status); return; }
            } else if (active.dot <= 0) {
                active.age++;
            }
            if (--active.left <= 0) status.on.remove(active.name, active);
        }
    }

    /** 몹 하나의 상태이상을 굴리고, 결과를 {@code enemy.slow}와 {@code brain.tempo}에 싣는다. */
    static void tick(Mobs.Mob mob) {
        Bag status = mob.status;
        Enemy enemy = mob.enemy;
        if (!status.empty()) {
            ServerLevel level = mob.level;
            for (Active active : List.copyOf(status.on.values())) {
                // 이 틱 도중에 바뀌거나 지워진 항목은 건너뛴다
                if (status.on.get(active.name) != active) continue;
                // 물에 들어가면 불이 꺼진다
                if ("불붙음".equals(active.name) && enemy.body.isInWaterOrBubble()) {
                    status.on.remove(active.name, active);
                    drop(enemy.body, active);
                    continue;
                }
                if ("동결".equals(active.name)) enemy.body.setTicksFrozen(enemy.body.getTicksRequiredToFreeze() + 2);
                if (active.dot > 0 && ++active.age % 20 == 0 && enemy.health() > 0) {
                    // 독으로는 죽지 않는다
                    double loss = "독".equals(active.name)
                        ? Math.min(active.dot, enemy.health() - 1) : active.dot;
                    Entity source = level.getEntity(active.caster);
                    if (loss > 0) enemy.damage(loss, source, level.damageSources().magic(), Brain.Source.OTHER);
                }
                if (enemy.health() <= 0) { status.clear(); break; }
                if (--active.left <= 0) status.on.remove(active.name, active);
            }
        }
        enemy.slow = status.slow() * mob.haste();
        enemy.brain().tempo = status.tempo();
    }
}
