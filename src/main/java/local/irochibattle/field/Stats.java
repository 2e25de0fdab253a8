/*
 * Builds a player's effective stat sheet from rule bases, installed species essences, trinkets,
 * the held weapon, active effects, carried weight and moodle levels, then turns it into the
 * multipliers other code reads. Stats.of fills a fresh instance through add, which keeps a running
 * total per key and an ordered list of source lines. Later steps in of read totals added by
 * earlier ones (strength, mental power, load), so their order matters. The accessors map totals
 * through the current TowerRules into clamped values, and weight and trinket classify item stacks.
 */
package local.irochibattle.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.EnderpearlItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.CustomData;

/**
 * Effective stats. One total per key, and every stat keeps a trail of the lines it came from so they can be listed
 * by source.
 */
final class Stats {

    /** English type keys mapped to their Korean display names. */
    static final Map<String, String> TYPES = new LinkedHashMap<>();

    static {
        // Each pair is display name first and lookup key second; the map is insertion-ordered, so
        // iterating it follows this list.
        for (String[] t : new String[][]{{"노말", "normal"}, {"불꽃", "fire"}, {"물", "water"}, {"풀", "grass"},
                {"전기", "electric"}, {"얼음", "ice"}, {"격투", "fighting"}, {"독", "poison"}, {"땅", "ground"},
                {"비행", "flying"}, {"에스퍼", "psychic"}, {"벌레", "bug"}, {"바위", "rock"}, {"고스트", "ghost"},
                {"드래곤", "dragon"}, {"악", "dark"}, {"강철", "steel"}, {"페어리", "fairy"}}) {
            TYPES.put(t[1], t[0]);
        }
    }

    /** A contribution: where it came from and how much, plus whether it is carried weight. */
    record Line(String from, double value, boolean carried) {
    }

    /**
     * Running sum per stat key; an absent key reads as zero through get.
     */
    private final Map<String, Double> total = new HashMap<>();
    /**
     * Source lines per stat in the order they were first added, used to list a stat's contributors
     * alongside its total.
     */
    private final Map<String, List<Line>> lines = new LinkedHashMap<>();

    /**
     * Keys never added, including those whose only contributions were zero, return 0.0.
     */
    double get(String stat) {
        return total.getOrDefault(stat, 0.0);
    }

    /**
     * Returns the internal map itself, so a caller that changes it also changes the lines this
     * instance lists.
     */
    Map<String, List<Line>> lines() {
        return lines;
    }

    void add(String stat, String from, double value) {
        add(stat, from, value, false);
    }

    /**
     * Zero contributions are dropped before touching either map, so a stat with only zero inputs
     * has no lines and reads 0.0. Duplicate sources are not merged: two lines with the same from
     * are both kept and both summed.
     */
    void add(String stat, String from, double value, boolean carried) {
        if (value == 0.0) {
            return;
        }
        total.merge(stat, value, Double::sum);
        lines.computeIfAbsent(stat, k -> new ArrayList<>()).add(new Line(from, value, carried));
    }

    /** The resistance stat key for a type, or null for an unknown type. */
    static String resist(String type) {
        // Matching is case-insensitive on the English key, so "Fire" and "FIRE" both resolve; a
        // null or unlisted type yields null.
        String key = type == null ? null : TYPES.get(type.toLowerCase(Locale.ROOT));
        return key == null ? null : key + " 타입 내성";
    }

    /** The damage stat key for a type, or null for an unknown type. */
    static String damage(String type) {
        String key = type == null ? null : TYPES.get(type.toLowerCase(Locale.ROOT));
        return key == null ? null : key + " 타입 피해";
    }

    /** Diminishing return: points add forever, their effectiveness tends toward zero. */
    static double k(double points) {
        // The result is 1 at zero points and halves when points equal k: with k 100 and 100
        // points, 100/200 = 0.5. If points push k + points below 1, the denominator is held at 1,
        // so the result is at most k.
        double k = TowerRules.get().k;
        return k / Math.max(1.0, k + points);
    }

    /** Flat reduction of a positive value by a non-negative amount, floored at zero. */
    static double pierce(double incoming, double by) {
        // Non-positive incoming passes through unchanged and a negative amount counts as zero: 10
        // reduced by 3 gives 7, reduced by 15 gives 0.
        return incoming <= 0.0 ? incoming : Math.max(0.0, incoming - Math.max(0.0, by));
    }

    static final String TRINKET_TOKEN = "tower_trinket_";

    /**
     * Load above carry capacity, never negative; set in of after load and carry are known.
     */
    double overload;

    /**
     * Every entry becomes a line under the given source name; flat physical damage is also
     * recorded in attackExtra so physical later multiplies it by strength.
     */
    private void addAll(String name, Map<String, Double> stats) {
        for (Map.Entry<String, Double> e : stats.entrySet()) {
            add(e.getKey(), name, e.getValue());
            if ("물리 피해".equals(e.getKey())) {
                attackExtra += e.getValue(); // flat physical damage also goes through the strength multiplier
            }
        }
    }

    /**
     * An instance with nothing added: every get returns zero.
     */
    static final Stats NONE = new Stats();

    static final double JUMP_HEIGHT = 1.25;

    /** Total carried weight. */
    double load;
    /** Carry capacity (base + the Strength stat). */
    double carry;
    double attackModifier;
    /**
     * Flat physical damage outside the base and weapon (essences, trinkets and scaled effect
     * bonuses), fed into the strength multiplier by physical and strengthened.
     */
    private double attackExtra;

    /** How many water-type essences are installed. */
    int waterEssences;

    /**
     * levels is indexed by Moodles.Kind ordinal, so it must be at least as long as the highest
     * ordinal read here. The kit supplies trinkets, the main hand, the bag with its selected slot,
     * and the gear.
     */
    static Stats of(ServerPlayer player, List<TowerRules.Species> installed, Kit kit, int[] levels) {
        List<TowerRules.Trinket> trinkets = kit.trinkets();
        TowerRules rules = TowerRules.get();
        Stats s = new Stats();
        s.add("물리내성", "기본", rules.basePhysicalResist);
        s.add("특수내성", "기본", rules.baseSpecialResist);
        s.add("재생", "기본", rules.baseRegen);
        double gs = Balance.scale();
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // A player without the attack attribute is treated as having a base of 1.0; physical
        // tracks the unscaled attribute total so attackModifier can be compared against it later.
        double physical = attack == null ? 1.0 : attack.getBaseValue();
        s.add("물리 피해", "기본", physical * gs);
        for (TowerRules.Species m : installed) {
            // Empty slots and species without an essence add nothing, not even to the water count.
            if (m == null || m.essence == null) {
                continue;
            }
            s.addAll(m.name + " 정수", m.essence.stats);
            if (m.types.contains("water")) {
                s.waterEssences++;
            }
        }
        for (TowerRules.Trinket t : trinkets) {
            s.addAll(t.name, t.stats);
        }
        // Only the mainhand weapon's attack damage counts.
        ItemStack main = kit.main();
        if (!main.isEmpty()) {
            // Only ADD_VALUE modifiers for the main hand slot are summed; the weapon amount is
            // added to physical but not to attackExtra, so it is strengthened only through
            // attackBase.
            double weapon = modifiers(main, EquipmentSlot.MAINHAND, Attributes.ATTACK_DAMAGE);
            s.add("물리 피해", main.getHoverName().getString(), weapon * gs);
            physical += weapon;
        }
        // Fixed before effects are read, so effect bonuses reach the strength multiplier only
        // through attackExtra.
        double attackBase = physical * gs;
        for (MobEffectInstance fx : player.getActiveEffects()) {
            double[] atk = {0.0};
            // Collects the effect's flat attack bonus at its current amplifier; other attributes
            // and non-additive operations are ignored.
            fx.getEffect().value().createModifiers(fx.getAmplifier(), (attr, mod) -> {
                if (attr.equals(Attributes.ATTACK_DAMAGE) && mod.operation() == AttributeModifier.Operation.ADD_VALUE) {
                    atk[0] += mod.amount();
                }
            });
            // Effects with no flat attack bonus add zero, which add skips, so they leave no line.
            s.add("물리 피해", fx.getEffect().value().getDisplayName().getString() + " (효과)", atk[0] * gs);
            s.attackExtra += atk[0] * gs;
            physical += atk[0];
        }
        // Weight from the whole kit plus trinkets. The selected bag slot and the gear count as equipped.
        Map<String, Double> onBody = new LinkedHashMap<>();
        // The rest of the bag counts as carried in the backpack.
        Map<String, Double> inBackpack = new LinkedHashMap<>();
        // Stacks sharing a hover name are merged into one entry, so two identical items show as a
        // single line with the summed weight.
        for (int i = 0; i < kit.bag().size(); i++) {
            ItemStack held = kit.bag().get(i);
            if (!held.isEmpty()) {
                (i == kit.selected()
                        ? onBody : inBackpack).merge(held.getHoverName().getString(), weight(rules, held), Double::sum);
            }
        }
        for (ItemStack g : kit.gear().values()) {
            if (!g.isEmpty()) {
                onBody.merge(g.getHoverName().getString(), weight(rules, g), Double::sum);
            }
        }
        for (TowerRules.Trinket t : trinkets) {
            onBody.merge(t.name, t.weight, Double::sum);
        }
        for (Map.Entry<String, Double> e : onBody.entrySet()) {
            // carried also adds to load, so load equals the sum of every weight line listed under
            // the weight stat.
            s.carried(e.getKey() + " (장비)", e.getValue());
        }
        for (Map.Entry<String, Double> e : inBackpack.entrySet()) {
            s.carried(e.getKey() + " (가방)", e.getValue());
        }
        // Read after all essences and trinkets are in, because carry and the strength multiplier
        // depend on the full totals.
        double training = s.get("힘");
        double mental = s.get("정신력");
        s.carry = rules.carry + training;
        // Example: base carry 20 plus 0 strength against a load of 26 gives overload 6; a load of
        // 18 gives 0.
        s.overload = Math.max(0.0, s.load - s.carry);
        // Records only the strength bonus as its own line. Example with scale 1, base 1, weapon 5,
        // no extras, strength 10 and 0.02 per point: attackBase 6, physical(6) = 7.2, so the line
        // is 1.2.
        s.add("물리 피해", "힘", s.physical(attackBase) - (attackBase + s.attackExtra));
        // The strength-adjusted damage, back on the unscaled attribute's scale, minus what the attribute already has.
        s.attackModifier = s.physical(attackBase) / gs - physical;
        double magic = s.get("특수 피해");
        // Mental power scales special damage, but can at most cancel it, never turn it negative.
        s.add("특수 피해", "정신력", Math.max(-magic, magic * mental * rules.spiritPerPoint));
        // Overload slows movement and attacks, up to the cap.
        double slow = Math.min(rules.overloadCap, s.overload);
        // Slowdown is taken directly as percentage points: an overload of 6 under a cap of 10
        // removes 6 from the movement stat and 6 times overloadAttackSpeed from attack speed.
        s.add("이동속도", "과적", -slow);
        s.add("공격속도", "과적", -slow * rules.overloadAttackSpeed);
        TowerRules.MoodleRules moodles = rules.moodles;
        // Tiredness at level 2 or more slows attacks, and from level 4 it also slows movement;
        // each is a single flat value, not scaled by level.
        int tired = levels[Moodles.Kind.TIRED.ordinal()];
        int hungry = levels[Moodles.Kind.HUNGRY.ordinal()];
        if (tired >= 2) {
            s.add("공격속도", "힘듦 " + tired + "단계", moodles.tiredAttackSpeed);
        }
        if (tired >= 4) {
            s.add("이동속도", "힘듦 " + tired + "단계", moodles.tiredSpeed);
        }
        if (hungry >= 2) {
            // Hunger scales with level above one: level 3 adds twice hungryAttackSpeed.
            s.add("공격속도", "배고픔 " + hungry + "단계", moodles.hungryAttackSpeed * (hungry - 1));
        }
        return s;
    }

    /**
     * Weight lines are flagged as carried so they can be told apart from stat contributions under
     * the same listing.
     */
    private void carried(String from, double weight) {
        add("무게", from, weight, true);
        load += weight;
    }

    static double modifiers(ItemStack stack, EquipmentSlot slot, Holder<Attribute> attribute) {
        double[] total = {0.0};
        // Only flat ADD_VALUE modifiers for the given slot and attribute are summed; multiplier
        // operations are left out, so the result is a flat bonus.
        stack.forEachModifier(slot, (attr, mod) -> {
            if (attr.equals(attribute) && mod.operation() == AttributeModifier.Operation.ADD_VALUE) {
                total[0] += mod.amount();
            }
        });
        return total[0];
    }

    /** Knockback multiplier taken: lowered by weight, clamped. */
    double knockTaken() {
        TowerRules r = TowerRules.get();
        // Heavier players take less knockback, held between knockMin and knockMax whatever the
        // weight.
        return Mth.clamp(1 - get("무게") * r.knockTaken, r.knockMin, r.knockMax);
    }

    /** Knockback multiplier dealt: raised by weight. Floored at zero. */
    double knockGiven() {
        return Math.max(0, 1 + get("무게") * TowerRules.get().knockGiven);
    }

    /** Fall multiplier from weight. Floored at zero, never inverted. */
    double fallWeight() {
        return Math.max(0, 1 + get("무게") * TowerRules.get().fallWeight);
    }

    /** How much of a fall you feel: your resistance times your weight multiplier. */
    double fallTaken() {
        // Example: a resistance factor of 0.5 and a weight multiplier of 1.2 make a fall count for
        // 0.6.
        return fallResist() * fallWeight();
    }

    /** Fall resistance: the two resistance lines through the curve. */
    double fallResist() {
        // Physical resistance also protects against falls; both resistances are added before the
        // curve, so there is one diminishing return rather than two.
        return k(get("물리내성") + get("낙하 피해 내성"));
    }

    /** Levitation resistance from weight. No floor. */
    double levitationResist() {
        return get("무게") * TowerRules.get().levitationWeight;
    }

    /** Slam multiplier from weight. Floored at zero, never inverted. */
    double slam() {
        return Math.max(0, 1 + get("무게") * TowerRules.get().slamWeight);
    }

    /** Jump multiplier. Floored at one. */
    double highJump() {
        // Negative jump points cannot drop the multiplier below 1, so the stat only ever raises
        // jumps.
        return Math.max(1, 1 + get("점프력") * TowerRules.get().jumpPerPoint);
    }

    /** Hunger rate multiplier. Floored at zero. */
    double appetite() {
        return Math.max(0, 1 + get("식욕") * TowerRules.get().appetitePerPoint);
    }

    /** Map radius in chunks: base plus the stat, floored at zero. */
    double mapRadius() {
        TowerRules r = TowerRules.get();
        return Math.max(0, r.mapChunks + get("감각") * r.mapChunksPerPoint);
    }

    /** Crit multiplier: the base plus the crit damage percentage. */
    double critScale() {
        // A crit damage stat of 50 adds 0.5 to the base multiplier.
        return TowerRules.get().crit + get("치명타 피해") / 100;
    }

    /** Healing multiplier. Floored at zero. */
    double recovery() {
        return Math.max(0, 1 + get("회복력") * TowerRules.get().recoveryPerPoint);
    }

    /** Health regenerated per second, before the recovery multiplier. */
    double regenBase() {
        return Math.max(0, get("재생") * TowerRules.get().regenPerPoint);
    }

    /** Health regenerated per second, recovery applied. */
    double regenPerSecond() {
        // Regeneration points turn into health per second first, then recovery scales them; a
        // recovery of zero stops regeneration.
        return regenBase() * recovery();
    }

    /** Mana regenerated per second, recovery applied. */
    double manaPerSecond() {
        return Math.max(0, TowerRules.get().manaRegen * recovery());
    }

    /** Max mana: the base plus the flat stat. */
    double maxMana() {
        return Math.max(0, TowerRules.get().baseMana + get("최대 마나"));
    }

    /** Cooldown multiplier: skill haste as a percentage. Bounded, never zero. */
    double cooldownScale() {
        // Skill haste 100 gives 0.5; haste 0 gives 1; anything at or below -90 holds the
        // denominator at 10, so the scale tops out at 10.
        return 100.0 / Math.max(10, 100 + get("스킬 가속"));
    }

    /** Extra effect duration, in seconds. */
    double effectSeconds() {
        return get("효과 지속시간") * TowerRules.get().effectSecondsPerPoint;
    }

    /** Damage-over-time bonus from the DOT stat. */
    double dotBonus() {
        return get("도트 피해") * TowerRules.get().dotCoefficient;
    }

    /** Physical damage: the base plus flat extras, through the strength multiplier. Floored at zero. */
    double physical(double base) {
        // Flat extras are added before strength is applied, so strength scales both the base and
        // every flat bonus.
        return Math.max(0.0, strengthened(base + attackExtra));
    }

    private double strengthened(double base) {
        return base * (1 + get("힘") * TowerRules.get().strengthPerPoint);
    }

    /** Ranged bonus from the ranged damage stat. */
    double arrowBonus() {
        return get("원거리 공격 피해") * TowerRules.get().arrowCoefficient;
    }

    /** Aggro multiplier. Floored at a tenth. */
    double aggro() {
        return Math.max(0.1, 1 + get("어그로") / 100);
    }

    /** Movement scale, as a fraction: the additive % stat, clamped between -50% and the cap. */
    double speed() {
        // The stat is in percent: 30 becomes 0.3, and -80 is held at -0.5.
        return Mth.clamp(get("이동속도"), -50, TowerRules.get().speedCap) / 100;
    }

    /** Attack speed scale, as a fraction: the additive % stat, floored at -90%. */
    double attackSpeed() {
        return Math.max(-90, get("공격속도")) / 100;
    }

    /** Extra breath underwater, in seconds. */
    double breathSeconds() {
        return Math.max(0, get("물속 호흡")) * TowerRules.get().breathSecondsPerPoint;
    }

    /** Extra speed in water from the stat, floored at -90 points. */
    double swim() {
        return Math.max(-90, get("수중 이동")) * TowerRules.get().waterSpeedPerPoint;
    }

    /** A skill's attack coefficient: its own value, or the global default. */
    static double coefficient(TowerRules.Skill skill) {
        // A coefficient of zero or less on the skill falls back to the global one.
        return skill.coefficient > 0 ? skill.coefficient : TowerRules.get().coefficient;
    }

    /** Whether a stat line feeds a skill's damage. */
    static boolean feeds(TowerRules.Skill skill, String stat) {
        // A skill whose type is unknown gets null from damage, which equals no stat, so only its
        // class, ranged and area lines match.
        return stat.equals(skill.special() ? "특수 피해" : "물리 피해")
                || stat.equals(damage(skill.type))
                || skill.ranged() && "원거리 공격 피해".equals(stat)
                || skill.wide() && "범위 공격 피해".equals(stat);
    }

    double skillStat(String stat) {
        // For physical damage only the strengthened flat extras count, leaving out the base and
        // weapon damage; every other stat reads its plain total.
        return "물리 피해".equals(stat) ? strengthened(attackExtra) : get(stat);
    }

    /** A skill's attack stat: its physical/special class line plus its type, ranged and area lines. */
    double skillPoints(TowerRules.Skill skill) {
        // An unknown type gives a null key, and HashMap.getOrDefault on a missing null key returns
        // 0.0, so that part adds nothing.
        double p = skillStat(skill.special() ? "특수 피해" : "물리 피해") + get(damage(skill.type));
        if (skill.ranged()) {
            p += get("원거리 공격 피해");
        }
        if (skill.wide()) {
            p += get("범위 공격 피해");
        }
        return p;
    }

    /** A kit entry's weight: a trinket reads its own, everything else reads its item category. */
    static double weight(TowerRules rules, ItemStack stack) {
        // A trinket token wins over the item's category, so a trinket stack weighs what its rule
        // says whatever item it is.
        TowerRules.Trinket trinket = trinket(stack);
        if (trinket != null) {
            return trinket.weight;
        }
        String key;
        Item i = stack.getItem();
        if (i instanceof ArmorItem armor) {
            Holder<ArmorMaterial> m = armor.getMaterial();
            // Materials outside these five weigh nothing; a listed material missing from the
            // weights map also weighs nothing.
            key = m.is(ArmorMaterials.LEATHER) ? "leather" : m.is(ArmorMaterials.CHAIN) ? "chainmail"
                  : m.is(ArmorMaterials.IRON) ? "iron" : m.is(ArmorMaterials.DIAMOND) ? "diamond"
                  : m.is(ArmorMaterials.NETHERITE) ? "netherite" : null;
            // rules.weights is the full-set weight: a piece is a quarter of it.
            return key == null ? 0 : rules.weights.getOrDefault(key, 0.0) / 4;
        }
        // Checks run in order and the first match decides, so shields and maces take their own
        // keys before the broader weapon test.
        if (i instanceof ShieldItem) {
            key = "shield";
        } else if (i instanceof MaceItem) {
            key = "mace";
        } else if (i instanceof TieredItem || i instanceof TridentItem || i instanceof ProjectileWeaponItem
                || i instanceof ShearsItem || i instanceof FishingRodItem || i instanceof FlintAndSteelItem
                || i instanceof BrushItem) {
            key = "weapon";
        } else if (token(stack)) {
            key = "token";
        } else if (stack.has(DataComponents.FOOD) || stack.has(DataComponents.POTION_CONTENTS)
                || i instanceof ProjectileItem || i instanceof EnderpearlItem || i instanceof MilkBucketItem
                || stack.is(Items.TOTEM_OF_UNDYING)) {
            key = "food";
        } else {
            // Block items count as blocks unless they are ItemNameBlockItem, which fall to
            // material with all other leftovers.
            key = i instanceof BlockItem && !(i instanceof ItemNameBlockItem) ? "block" : "material";
        }
        // A category missing from the weights map weighs zero.
        return rules.weights.getOrDefault(key, 0.0);
    }

    /** The trinket a stack models, or null. Read from the custom-data token, never from the item name. */
    static TowerRules.Trinket trinket(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Stacks without custom data read as an empty token, which never starts with the trinket
        // prefix.
        String token = data == null ? "" : data.copyTag().getString("psc_token");
        // The text after the prefix is the trinket id passed to TowerRules.trinket.
        return token.startsWith(TRINKET_TOKEN) ? TowerRules.trinket(token.substring(TRINKET_TOKEN.length())) : null;
    }

    /**
     * True for any non-empty token, trinket or not; weight checks trinkets first, so here it
     * catches the remaining tokens.
     */
    private static boolean token(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && !data.copyTag().getString("psc_token").isEmpty();
    }
}
