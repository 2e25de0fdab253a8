/*
 * Loads, upgrades and supplies the tower combat settings kept as JSON in the game config folder
 * under irochibattle/tower.json. get() loads the file once and caches it. A missing file is
 * written out from the field defaults. An older file is walked through the UPGRADES steps one
 * version at a time, and renew only swaps values still equal to the old default, so hand-edited
 * values survive. After parsing, fill() puts defaults back into any nested table left null and
 * derives per-pattern values such as block area. The static builders at the bottom (defaults,
 * small, grades, statuses, trinkets) are the single source of both the written defaults and the
 * values the upgrade steps compare against.
 */
package local.irochibattle.field;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import local.irochibattle.IrochiBattle;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.fml.loading.FMLPaths;

/**
 * 탑 전투 설정(config/irochibattle/tower.json).
 *
 * <p>파일이 없으면 기본값으로 새로 쓰고, 옛 버전이면 올린 뒤 읽는다.</p>
 */
public final class TowerRules {
    /**
     * Shared by reading, writing and the upgrade steps. Pretty printing keeps the file editable by
     * hand, and disabling HTML escaping keeps characters such as quotes and ampersands readable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** 설정 구조 버전. */
    static final int VERSION = 12;

    // 주뱃 초음파 패시브의 설명(v9부터의 기본값).
    private static final String SONAR_TEXT = "몹은 벽 너머의 플레이어도 6칸 안이면 알아채고 추적을 시작한다.";

    /** 버전 번호에서 다음 버전으로 올리는 단계. 옛 기본값과 같은 값만 새 기본값으로 바꾼다. */
    private static final Map<Integer, Consumer<JsonObject>> UPGRADES = Map.of(
            3, old -> {
                // Each UPGRADES key is the version a step upgrades from, so the entry under 3
                // turns a version-3 file into version 4. load() only runs the chain when every key
                // from the file's version up to VERSION − 1 exists. This step takes litwick from
                // medium "ground" and hover 0.0 to the current defaults, and turns on "falls" for
                // roggenrola's Smack Down pattern.
                FieldRules fight = defaults().get("litwick").fight;
                renew(old, "ground", fight.medium, "species", "litwick", "fight", "medium");
                renew(old, 0.0, fight.hover, "species", "litwick", "fight", "hover");
                // Each instanceof check also binds the next level. A file whose species, fight or
                // patterns nodes are missing or not objects or arrays is left untouched instead of
                // throwing.
                if (old.get("species") instanceof JsonObject species
                        && species.get("roggenrola") instanceof JsonObject roggenrola
                        && roggenrola.get("fight") instanceof JsonObject zone
                        && zone.get("patterns") instanceof JsonArray patterns) {
                    for (JsonElement element : patterns) {
                        if (element instanceof JsonObject pattern
                                && pattern.get("move") instanceof JsonElement move
                                && "Smack Down".equals(move.getAsString())) {
                            // The path here is just "falls" on the pattern object itself, because
                            // renew starts walking from whatever object it is given.
                            renew(pattern, false, true, "falls");
                        }
                    }
                }
            },
            4, old -> {
                // Any species whose fight.scale still reads 1.0 takes its current default. For
                // example, zubat gets 2.0 from defaults(). The float scale is widened to double so
                // its JSON form matches a number written as a double.
                for (Map.Entry<String, Species> species : defaults().entrySet()) {
                    renew(old, 1.0, (double) species.getValue().fight.scale, "species", species.getKey(), "fight", "scale");
                }
            },
            5, old -> {
                // When the old and new values passed to renew are equal, as for shieldBlock and
                // balance, the call only adds the key if it is absent and never changes an
                // existing value.
                TowerRules def = new TowerRules();
                renew(old, 0.7, 0.7, "shieldBlock");
                renew(old, def.balance, def.balance, "balance");
                renew(old, 0.75, def.armorShare, "armorShare");
                for (String name : defaults().keySet()) {
                    // Adds relentless as false only for species names in the defaults. Species
                    // that exist only in the user's file are skipped.
                    renew(old, false, false, "species", name, "relentless");
                }
            },
            6, old -> renew(old, 6.0, (double) defaults().get("zubat").fight.scale, "species", "zubat", "fight", "scale"),
            7, old -> {
                // Only adds overloadAttackSpeed if the key is absent.
                TowerRules now = new TowerRules();
                renew(old, now.overloadAttackSpeed, now.overloadAttackSpeed, "overloadAttackSpeed");
            },
            8, old -> {
                // Moves three resist and recovery values off their version-8 defaults, drops two
                // keys that are no longer read, and adds the block, bleed and mobCrit tables whole
                // from the current defaults if absent. Existing tables of those names are left as
                // they are.
                TowerRules now = new TowerRules();
                renew(old, 0.0, now.basePhysicalResist, "basePhysicalResist");
                renew(old, 5.0, now.baseSpecialResist, "baseSpecialResist");
                renew(old, 0.01, now.recoveryPerPoint, "recoveryPerPoint");
                old.remove("shieldBlock");
                old.remove("manaRegenPerRecovery");
                if (!old.has("block")) old.add("block", GSON.toJsonTree(now.block));
                if (!old.has("bleed")) old.add("bleed", GSON.toJsonTree(now.bleed));
                if (!old.has("mobCrit")) old.add("mobCrit", GSON.toJsonTree(now.mobCrit));
                // Matches each old pattern by move name against the current default species
                // (pattern() ignores case). Where the file's blockArea is missing or 0.0, it is
                // replaced by the default pattern's precomputed area. Moves with no default
                // counterpart are skipped.
                for (Map.Entry<String, Species> species : defaults().entrySet()) {
                    if (!(old.get("species") instanceof JsonObject container)
                            || !(container.get(species.getKey()) instanceof JsonObject oldSpecies)
                            || !(oldSpecies.get("fight") instanceof JsonObject zone)
                            || !(zone.get("patterns") instanceof JsonArray patterns)) continue;
                    for (JsonElement element : patterns) {
                        if (element instanceof JsonObject pattern
                                && pattern.get("move") instanceof JsonElement move) {
                            FieldRules.Pattern built = pattern(species.getValue(), move.getAsString());
                            if (built != null) renew(pattern, 0.0, (double) built.blockArea, "blockArea");
                        }
                    }
                }
            },
            9, old -> renew(old,
                    "내 주변 6칸 안의 적이 벽 너머에 있어도 빛나 보인다.",
                    SONAR_TEXT,
                    "species", "zubat", "essence", "passive", "text"),
            10, old -> old.remove("bag"),
            11, old -> {
                // Adds arrowCoefficient and the trinkets table when missing. For each default
                // species it sets skill.hand from the default where the file has false or nothing.
                // Then, for each pattern whose move has a default counterpart, it sets aim from
                // 0.0 or missing to the default's aim.
                TowerRules now = new TowerRules();
                renew(old, now.arrowCoefficient, now.arrowCoefficient, "arrowCoefficient");
                if (!old.has("trinkets")) old.add("trinkets", GSON.toJsonTree(now.trinkets));
                for (Map.Entry<String, Species> species : defaults().entrySet()) {
                    renew(old, false, species.getValue().essence.skill.hand,
                            "species", species.getKey(), "essence", "skill", "hand");
                    if (old.get("species") instanceof JsonObject container
                            && container.get(species.getKey()) instanceof JsonObject oldSpecies
                            && oldSpecies.get("fight") instanceof JsonObject zone
                            && zone.get("patterns") instanceof JsonArray patterns) {
                        for (JsonElement element : patterns) {
                            if (element instanceof JsonObject pattern && pattern.get("move") instanceof JsonElement move
                                    && pattern(species.getValue(), move.getAsString()) instanceof FieldRules.Pattern built) {
                                renew(pattern, 0.0, built.aim, "aim");
                            }
                        }
                    }
                }
            });

    /**
     * Written into the file and compared against VERSION on load. A file without this key reads as
     * −1, which has no upgrade step, so it is rewritten with defaults.
     */
    public int version = VERSION;

    /** 설정 파일에 함께 적히는 값 설명. */
    public String note =
            "[작업값]은 구현 명세 12절 그대로입니다. 명세에 없어 대충 넣은 값: 몹 기술의 damage(평타 2 안팎 · 주력 기술 2~4), 정수 기술 기본값 skillPower, 등급 기준 위력 grades.power, 마나 초당 회복 manaRegen, 무들 단계 기준 moodles 의 tired · hungry · fatigue · overload · fatiguePerStamina, 기력 stamina.perExhaustion · hungerPerSecond, 기본 재생 baseRegen, 근처에 아무도 없는 몹이 사라지는 틱 alone. 변경사항 v1.3 빈칸에 정한 값: 막는 물건의 재질 보너스 · 면적 block.gear, 급소율이 높은 기술 mobCrit.moves. 실제로 싸워 보며 바꿉니다.";

    // ── 계산값 ──────────────────────────────────────────────────────────────
    public double k = 100.0;
    /**
     * Fields below are read by name from JSON. Keys absent from the file keep these initializer
     * values, because Gson builds the object through the no-argument constructor before setting
     * the fields it finds.
     */
    public double coefficient = 0.3;
    public double dotCoefficient = 0.1;
    /** 원거리 공격 피해 1점이 화살·삼지창 피해에 더하는 값. */
    public double arrowCoefficient = 0.1;
    /** 이동속도 이득 상한. */
    public double speedCap = 60.0;
    /** 기본 마나. */
    public double baseMana = 100.0;
    /** 기본 물리내성. */
    public double basePhysicalResist = 10.0;
    /** 기본 특수내성. */
    public double baseSpecialResist = 10.0;
    /** 기본 재생. */
    public double baseRegen = 2.0;
    /** 약점일 때 피해 배율. */
    public double weak = 1.25;
    /** 내성일 때 피해 배율. */
    public double resisted = 0.8;
    /** 면역일 때 피해 배율. */
    public double immune = 0.5;
    /** 층별 배율, 문자열 키. */
    public Map<String, Double> floorScale = ordered("1", 1.0, "2", 1.0);
    /** 이로치 배율. */
    public double shiny = 1.5;
    /** 스킬 쿨타임 3단계의 초. */
    public Map<String, Double> cooldown = ordered("짧음", 6.0, "보통", 12.0, "김", 30.0);
    /** 스킬 마나 3단계. */
    public Map<String, Double> mana = ordered("적음", 10.0, "보통", 20.0, "많음", 35.0);
    /** 플레이어 기준 힘. */
    public double playerStrength = 40.0;
    /** 급소 배율. */
    public double crit = 1.5;

    // ── 능력치 1점당 값 ─────────────────────────────────────────────────────
    public double effectSecondsPerPoint = 0.1;
    public double regenPerPoint = 0.1;
    public double breathSecondsPerPoint = 1.0;
    public double waterSpeedPerPoint = 0.01;
    public double jumpPerPoint = 0.02;
    public double appetitePerPoint = 0.02;
    public double sensePerPoint = 1.0;
    public double mapChunks = 1.0;
    public double mapChunksPerPoint = 0.1;
    public double sonar = 6.0;
    /** 마나 초당 회복. */
    public double manaRegen = 2.0;
    /**
     * Moved from 0.01 to this value by the version-8 upgrade step whenever the file still held the
     * old default.
     */
    public double recoveryPerPoint = 0.005;

    /** 정수 기술 기본 위력. */
    public Map<String, Double> skillPower = ordered("짧음", 6.0, "보통", 9.0, "김", 14.0);

    /** 등급 기준표. */
    public Map<String, Grade> grades = grades();
    /** 상태 표. */
    public Map<String, Map<String, Tier>> statuses = statuses();

    // ── 무게, 무들, 기력 ────────────────────────────────────────────────────
    public Map<String, Double> weights = ordered(
            "leather", 0.0, "chainmail", 5.0, "iron", 10.0, "diamond", 8.0, "netherite", 15.0,
            "shield", 3.0, "mace", 10.0, "weapon", 2.0,
            "food", 1.0, "token", 1.0, "material", 2.0, "block", 3.0);
    public double carry = 40.0;
    public double overloadCap = 50.0;
    public double overloadAttackSpeed = 0.5;
    public double strengthPerPoint = 0.005;
    public double spiritPerPoint = 0.005;

    /**
     * Nested tables can be replaced whole by the file. fill() swaps a JSON null back to a fresh
     * default table.
     */
    public StaminaRules stamina = new StaminaRules();
    public MoodleRules moodles = new MoodleRules();

    /** 넉백 계산값. */
    public double knockTaken = 0.008;
    public double knockMin = 0.2, knockMax = 1.5;
    public double knockGiven = 0.005, fallWeight = 0.006, slamWeight = 0.01, levitationWeight = 0.2;

    public double sight = 10.0;
    public double giveUp = 6.0;
    public int lose = 100;

    public int faintTicks = 30;
    /** 근처에 아무도 없는 몹이 사라지기까지의 틱. */
    public int alone = 200;

    /**
     * Added to files older than version 9 by the version-8 upgrade step. If the file sets them to
     * null, fill() restores the defaults.
     */
    public BlockRules block = new BlockRules();
    public BleedRules bleed = new BleedRules();
    public CritRules mobCrit = new CritRules();

    public double balance = 5.0;
    public double armorShare = 0.5;

    /** 종별 설정. 키는 영문 종명 소문자. */
    public Map<String, Species> species = defaults();
    /** 장신구. 키는 장신구 id(아이템 토큰 tower_trinket_ 뒤의 글자). */
    public Map<String, Trinket> trinkets = trinkets();

    /**
     * Cached result of load(). volatile makes a load done on one thread visible to readers on
     * others. forget() clears it so the next get() rereads the file.
     */
    private static volatile TowerRules loaded;

    /**
     * The minute values are converted to milliseconds by refillMillis. test switches to the
     * shorter test durations.
     */
    public static final class StaminaRules {
        public double base = 100.0;
        public double outsideMinutes = 60.0;
        public double deathMinutes = 180.0;
        public double testOutsideMinutes = 3.0;
        public double testDeathMinutes = 10.0;
        public double restMinutes = 20.0;
        public double restSeconds = 5.0;
        public double perExhaustion = 1.25;
        public double hungerPerSecond = 0.05;
        public boolean test = false;

        /**
         * Chooses one of four minute values by dead and test, floors it at 0.01 minutes (600 ms),
         * and converts it to milliseconds. For example, dead=false with test=false gives 60 ×
         * 60,000 = 3,600,000 ms, and dead=true with test=true gives 10 × 60,000 = 600,000 ms. Zero
         * or negative minutes in the file therefore still yield 600 ms.
         */
        long refillMillis(boolean dead) {
            double minutes = Math.max(0.01, dead ? (test ? testDeathMinutes : deathMinutes)
                    : (test ? testOutsideMinutes : outsideMinutes));
            return (long) (minutes * 60_000D);
        }
    }

    /**
     * Each threshold list holds four ascending values. The lists are mutable so Gson and edits can
     * replace or alter them.
     */
    public static final class MoodleRules {
        public List<Double> tired = new ArrayList<>(List.of(25D, 50D, 75D, 90D));
        public List<Double> hungry = new ArrayList<>(List.of(6D, 10D, 14D, 18D));
        public List<Double> fatigue = new ArrayList<>(List.of(25D, 50D, 75D, 100D));
        public List<Double> overload = new ArrayList<>(List.of(0.01D, 10D, 20D, 35D));
        public double fatiguePerStamina = 0.25;
        public double tiredAttackSpeed = -10.0;
        public double tiredSpeed = -10.0;
        public double hungryAttackSpeed = -5.0;
        public double fatigueMax = 0.1;
        public double fatigueRest = 0.25;
        public double wellFed = 0.05;
    }

    /**
     * Holds the per-area multipliers and the gear table used when a pattern is blocked. fill()
     * restores areas or gear if the file nulls them.
     */
    public static final class BlockRules {
        public double adjust = 1.0;
        public double perfectSeconds = 0.15, perfectBonus = 0.5;
        /** 칸 면적 이름별 배율. */
        public Map<String, Double> areas = ordered("narrow", 0.5, "normal", 1.0, "wide", 2.0, "huge", 4.0);
        /** 막는 물건별 보너스와 면적. 아이템 id, 재질, 종류(shield/weapon) 순으로 찾는다. */
        public Map<String, Gear> gear = gear();

        /** 들고 있는 물건에 맞는 막기 값. 맞는 항목이 없으면 기본값을 쓴다. */
        Gear gear(ItemStack held) {
            // Lookup order is registry id first, then material tier, then the generic shield or
            // weapon key. A more specific entry wins, and adding an id entry overrides a whole
            // material for that one item.
            Item item = held.getItem();
            Gear matched = gear == null ? null
                    : gear.get(BuiltInRegistries.ITEM.getKey(item).toString());
            // Only vanilla Tiers values are mapped. Their enum name is lowercased, so a diamond
            // sword, whose id is not in the table, finds "diamond" with bonus 0.8 and area 0.5.
            // Tiers from other sources fall through to the shield or weapon step.
            if (matched == null && gear != null && item instanceof TieredItem tiered
                    && tiered.getTier() instanceof Tiers tier) {
                matched = gear.get(tier.name().toLowerCase(Locale.ROOT));
            }
            // Every remaining item that is not a ShieldItem counts as "weapon", including items
            // with no tier at all. A stick, for example, gets bonus 0.2 and area 0.5.
            if (matched == null && gear != null) {
                matched = gear.get(item instanceof ShieldItem ? "shield" : "weapon");
            }
            // Fallback when the table is null or has no matching keys: no bonus and half area.
            return matched != null ? matched : new Gear(0.0, 0.5);
        }

        /** 칸 면적 이름의 배율, 모르는 이름이면 1. */
        double area(String name) {
            // A null name or a null table also gives 1.0. For example, "wide" gives 2.0 and a
            // misspelled "Wide" gives 1.0, because map keys are case-sensitive.
            Double value = areas == null ? null : areas.get(name);
            return value == null ? 1.0 : value;
        }

        /**
         * Key order matters only for the written file. The lookup in gear(ItemStack) chooses by
         * key kind, not by table position. The vanilla shield appears both by id and under
         * "shield" with the same values.
         */
        private static Map<String, Gear> gear() {
            Map<String, Gear> table = new LinkedHashMap<>();
            table.put("minecraft:shield", new Gear(0.3, 1.0));
            table.put("wood", new Gear(0.1, 0.5));
            table.put("gold", new Gear(0.2, 0.5));
            table.put("stone", new Gear(0.2, 0.5));
            table.put("iron", new Gear(0.5, 0.5));
            table.put("diamond", new Gear(0.8, 0.5));
            table.put("netherite", new Gear(1.2, 0.5));
            table.put("shield", new Gear(0.3, 1.0));
            table.put("weapon", new Gear(0.2, 0.5));
            return table;
        }
    }

    /**
     * Gson uses the no-argument constructor when reading the file.
     */
    public static final class Gear {
        public double bonus;
        public double area;
        Gear() {}
        Gear(double b, double a) { bonus = b; area = a; }
    }

    /**
     * fill() replaces stages, ticks or healCut with the defaults unless the list has exactly three
     * entries, so code indexing them by stage can rely on three slots.
     */
    public static final class BleedRules {
        /** 출혈로 치는 기술 이름. */
        public List<String> moves = new ArrayList<>(List.of(
                "Aerial Ace", "Air Cutter", "Air Slash", "Aqua Cutter", "Behemoth Blade",
                "Bitter Blade", "Ceaseless Edge", "Cross Poison", "Crush Claw", "Cut",
                "Dragon Claw", "Dual Chop", "Fury Cutter", "Kowtow Cleave", "Leaf Blade",
                "Metal Claw", "Mighty Cleave", "Night Slash", "Population Bomb", "Psyblade",
                "Psycho Cut", "Razor Leaf", "Razor Shell", "Sacred Sword", "Secret Sword",
                "Shadow Claw", "Slash", "Solar Blade", "Stone Axe", "Tachyon Cutter",
                "X-Scissor"));
        public List<Double> stages = new ArrayList<>(List.of(0.10, 0.25, 0.50));
        public List<Double> ticks = new ArrayList<>(List.of(0.01, 0.015, 0.02));
        public List<Double> healCut = new ArrayList<>(List.of(0.20, 0.35, 0.50));
        public double taken = 0.10;
        public double perWoundCrit = 0.02;
        public double woundCritCap = 0.10;
    }

    /**
     * fill() restores stages if the list is null or empty. moves maps a move name to a stage
     * adjustment of 1 or 3.
     */
    public static final class CritRules {
        /**
         * Four stage values from 1/24 up to 1.0.
         */
        public List<Double> stages = new ArrayList<>(List.of(1.0 / 24.0, 0.125, 0.5, 1.0));
        /** 급소율이 높은 기술 이름과 그 단계 보정. */
        public Map<String, Integer> moves = critMoves();
        public double cap = 0.5;
        public double scale = 1.5;

        /**
         * Insertion-ordered so the written file lists the +1 moves before the +3 moves. The two
         * name lists share no entry, so no value is overwritten.
         */
        private static Map<String, Integer> critMoves() {
            Map<String, Integer> table = new LinkedHashMap<>();
            for (String move : List.of(
                    "Aeroblast", "Air Cutter", "Aqua Cutter", "Attack Order", "Blaze Kick",
                    "Crabhammer", "Cross Chop", "Cross Poison", "Dire Claw", "Drill Run",
                    "Esper Wing", "Ivy Cudgel", "Karate Chop", "Leaf Blade", "Night Slash",
                    "Poison Tail", "Psycho Cut", "Razor Leaf", "Razor Wind", "Shadow Claw",
                    "Sky Attack", "Slash", "Snipe Shot", "Spacial Rend", "Stone Edge",
                    "Triple Arrows")) table.put(move, 1);
            for (String move : List.of(
                    "Flower Trick", "Frost Breath", "Storm Throw", "Surging Strikes",
                    "Wicked Blow", "Zippy Zap")) table.put(move, 3);
            return table;
        }
    }

    /** 등급 한 칸. */
    public static final class Grade {
        /**
         * The five values are filled positionally from a row in grades(): physical, special,
         * strength, resist and power, in that order.
         */
        public double physical, special, strength, resist, power;
        Grade() {}
        Grade(double p, double s, double st, double r, double pw) {
            physical = p; special = s; strength = st; resist = r; power = pw;
        }
    }

    /** 상태 단계 한 칸. */
    public static final class Tier {
        /**
         * Built by statuses() as (level, seconds, percent, mob). Entries for one status share a
         * level except for 둔화 and 공속 감소, where it rises 1 to 4.
         */
        public int level;
        /** 지속 초. */
        public double seconds;
        public double percent;
        public double mob;
        Tier() {}
        Tier(int level, double seconds, double percent, double mob) {
            this.level = level; this.seconds = seconds; this.percent = percent; this.mob = mob;
        }
    }

    /** 종 하나의 설정. */
    public static final class Species {
        /**
         * fill() guarantees non-null types and fight. essence, and skill or passive within it, may
         * still be null when the file omits them, and the static helpers below check for that.
         */
        public String name;
        public int grade;
        public boolean relentless;
        public List<String> types = new ArrayList<>();
        public FieldRules fight;
        public Essence essence;
    }

    /** 종의 정수: 패시브, 스킬, 능력치. */
    public static final class Essence {
        public Passive passive;
        public Skill skill;
        public Map<String, Double> stats = new LinkedHashMap<>();
    }

    /** 제작 칸에 올려 두면 능력치를 더하는 장신구. */
    public static final class Trinket {
        public String name;
        /** 토큰을 싣는 아이템 id. */
        public String item;
        public int grade;
        public Map<String, Double> stats = new LinkedHashMap<>();
        /** 없으면 null. */
        public Passive passive;
        public double weight;
        /** 이 장신구가 나오는 상자. */
        public String box;
    }

    /**
     * key is what passive(Species) returns. text and mob hold the player-side and mob-side
     * descriptions.
     */
    public static final class Passive {
        public String key;
        public String name;
        public String text;
        public String mob;
    }

    /**
     * category, range and area are compared against exact Korean labels by the helper methods
     * below, so any other spelling in the file makes those helpers return false.
     */
    public static final class Skill {
        public String name;
        public String move;
        public String text;
        public String type;
        public String category;
        public String range;
        public String area;
        public String cooldown;
        public String mana;
        public String status;
        public String tier;
        public boolean hurts = true;
        /** 시전할 때 손을 뻗는 동작을 한다. */
        public boolean hand;
        public double power;
        public double coefficient;
        public double drain;
        public double lowHp;
        public double worseBy;
        public List<String> worseOn = new ArrayList<>();

        /**
         * Exact match on "특수". Null or any other label counts as not special.
         */
        boolean special() {
            return "특수".equals(category);
        }

        boolean ranged() {
            return "원거리".equals(range);
        }

        boolean wide() {
            return "범위".equals(area);
        }

        boolean single() {
            return "단일".equals(area);
        }
    }

    /**
     * Loads on first call and caches. Two threads racing here may each run load(), and the last
     * one written is kept.
     */
    static TowerRules get() {
        TowerRules loadedRules = loaded;
        if (loadedRules == null) loaded = loadedRules = load();
        return loadedRules;
    }

    /**
     * Returns null for a null name or for a species absent from the loaded table.
     */
    static Species species(String name) {
        return name == null ? null : get().species.get(name);
    }

    /**
     * Keys are the trinket ids used in trinkets(). A null id returns null.
     */
    static Trinket trinket(String id) {
        return id == null ? null : get().trinkets.get(id);
    }

    /**
     * Drops the cache only. The file is reread on the next get().
     */
    static void forget() {
        loaded = null;
    }

    /**
     * Floors are looked up by their decimal string, and a missing floor uses 1.0. For example,
     * scale(3) finds no "3" key and returns 1.0.
     */
    double scale(int floor) {
        Double value = floorScale.get(Integer.toString(floor));
        return value == null ? 1.0 : value;
    }

    /**
     * An unknown grade falls back to the "9" row. If the file lacks that row too, a built-in copy
     * of the default grade-9 values is used, so the result is never null.
     */
    Grade grade(int grade) {
        Grade found = grades.get(Integer.toString(grade));
        return found != null ? found : grades.getOrDefault("9", new Grade(0.4, 0.05, 10, 0, 4));
    }

    /**
     * Returns null when either argument is null or the status or tier is unknown. Callers must
     * handle the null.
     */
    Tier tier(String status, String tier) {
        Map<String, Tier> table = status == null ? null : statuses.get(status);
        return table != null && tier != null ? table.get(tier) : null;
    }

    /**
     * Returns the first pattern whose move matches, ignoring case. It returns null if nothing
     * matches or any input is null, and it expects fight.patterns to be non-null.
     */
    static FieldRules.Pattern pattern(Species species, String move) {
        if (species == null || species.fight == null || move == null) return null;
        for (FieldRules.Pattern pattern : species.fight.patterns) {
            if (move.equalsIgnoreCase(pattern.move)) return pattern;
        }
        return null;
    }

    /**
     * Finds the fight pattern that carries the species' essence skill. It returns null when the
     * species has no essence, no skill or no pattern for that move.
     */
    static FieldRules.Pattern skillPattern(Species species) {
        return species != null && species.essence != null && species.essence.skill != null
                ? pattern(species, species.essence.skill.move) : null;
    }

    /**
     * Never returns null. A missing passive or key gives the empty string.
     */
    static String passive(Species species) {
        return species != null && species.essence != null && species.essence.passive != null
                && species.essence.passive.key != null ? species.essence.passive.key : "";
    }

    private static TowerRules load() {
        try {
            // Resolved against the loader's config directory each time the cache is empty.
            Path path = FMLPaths.CONFIGDIR.get().resolve("irochibattle").resolve("tower.json");
            // A first run writes the full defaults so the user has a complete file to edit.
            if (Files.notExists(path)) return write(path, new TowerRules());
            JsonObject object;
            try (Reader reader = Files.newBufferedReader(path)) {
                JsonElement element = JsonParser.parseReader(reader);
                // A file whose top level is not an object, such as an array, leaves object null
                // and is later rewritten with defaults. Malformed JSON throws instead and is
                // handled by the catch below.
                object = element.isJsonObject() ? element.getAsJsonObject() : null;
            }
            // A missing version reads as −1.
            int oldVersion = object != null && object.has("version") ? object.get("version").getAsInt() : -1;
            // A file newer than VERSION, or older than the first upgrade step, fails this check
            // and is overwritten with defaults. The loop checks that every step from the file's
            // version up to VERSION − 1 exists before upgrade() changes anything. For example,
            // version 3 needs keys 3 through 11, all present, while version 2 stops at once.
            boolean canUpgrade = oldVersion <= VERSION;
            for (int version = oldVersion; canUpgrade && version < VERSION; version++) {
                canUpgrade = UPGRADES.containsKey(version);
            }
            // upgrade() returns the object unchanged at the current version, so the same parse
            // path covers both current and upgraded files.
            TowerRules parsed = object == null || !canUpgrade ? null
                    : GSON.fromJson(upgrade(path, object, oldVersion), TowerRules.class);
            if (parsed == null) {
                IrochiBattle.LOGGER.info("탑 전투 설정이 옛 형식이라 기본값으로 다시 씁니다: {}", path);
                return write(path, new TowerRules());
            }
            // fill() runs on every successful path, so callers can rely on non-null nested tables.
            return parsed.fill();
        } catch (Exception exception) {
            IrochiBattle.LOGGER.warn("탑 전투 설정을 읽지 못해 기본값을 씁니다", exception);
            return new TowerRules().fill();
        }
    }

    /**
     * Creates the parent folders first so a fresh config directory works. The defaults are
     * serialized before fill(), so the file holds the builder values rather than anything fill()
     * derives.
     */
    private static TowerRules write(Path path, TowerRules rules) throws IOException {
        Files.createDirectories(path.getParent());
        try (Writer writer = Files.newBufferedWriter(path)) { GSON.toJson(rules, writer); }
        return rules.fill();
    }

    /**
     * Applies steps version, version + 1, …, VERSION − 1 in order, because each step expects the
     * shape left by the one before. load() has already checked that every step exists.
     */
    private static JsonObject upgrade(Path path, JsonObject object, int version) {
        if (version == VERSION) return object;
        for (int old = version; old < VERSION; old++) {
            UPGRADES.get(old).accept(object);
        }
        // Stamped only after all steps succeed, so a step that throws leaves the file on disk at
        // its old version.
        object.addProperty("version", VERSION);
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(object, writer);
            IrochiBattle.LOGGER.info("탑 전투 설정을 {} 형식에서 {} 형식으로 올렸습니다(고친 기본값만 옮김): {}",
                    version, VERSION, path);
        } catch (IOException exception) {
            // On a write failure the upgraded object is still returned and used for this run, and
            // the next load will run the upgrade again.
            IrochiBattle.LOGGER.warn("올린 탑 전투 설정을 다시 쓰지 못했습니다(이번에는 올린 값으로 씁니다): {}", path, exception);
        }
        return object;
    }

    /** 경로 끝의 값이 없거나 옛 기본값과 같으면 새 값으로 바꾼다. */
    private static void renew(JsonObject root, Object oldValue, Object newValue, String... path) {
        // Walks every path element except the last. If any intermediate node is missing or not an
        // object, the walk stops and nothing is changed. Intermediate objects are never created.
        JsonObject object = root;
        for (int index = 0; index < path.length - 1 && object != null; index++) {
            object = object.get(path[index]) instanceof JsonObject child ? child : null;
        }
        if (object == null) return;
        String key = path[path.length - 1];
        JsonElement current = object.get(key);
        // Compares by JSON tree, so oldValue must be given in the same Java type as the default
        // was written, which is why float scales are widened to double before comparing. A value
        // the user changed is kept.
        if (current == null || current.equals(GSON.toJsonTree(oldValue))) {
            object.add(key, GSON.toJsonTree(newValue));
        }
    }

    /**
     * Builds one set of defaults and reuses its parts wherever the loaded value is null, so each
     * replaced table is a fresh object not shared with another instance.
     */
    private TowerRules fill() {
        TowerRules def = new TowerRules();
        if (floorScale == null) floorScale = def.floorScale;
        if (cooldown == null) cooldown = def.cooldown;
        if (mana == null) mana = def.mana;
        if (skillPower == null) skillPower = def.skillPower;
        if (grades == null) grades = def.grades;
        if (statuses == null) statuses = def.statuses;
        if (weights == null) weights = def.weights;
        if (stamina == null) stamina = def.stamina;
        if (moodles == null) moodles = def.moodles;
        if (block == null) block = def.block;
        if (block.areas == null) block.areas = def.block.areas;
        if (block.gear == null) block.gear = def.block.gear;
        if (bleed == null) bleed = def.bleed;
        if (bleed.moves == null) bleed.moves = def.bleed.moves;
        // Lists of the wrong length are replaced whole, not padded. For example, stages [0.1, 0.2]
        // becomes the three default values.
        if (bleed.stages == null || bleed.stages.size() != 3) bleed.stages = def.bleed.stages;
        if (bleed.ticks == null || bleed.ticks.size() != 3) bleed.ticks = def.bleed.ticks;
        if (bleed.healCut == null || bleed.healCut.size() != 3) bleed.healCut = def.bleed.healCut;
        if (mobCrit == null) mobCrit = def.mobCrit;
        if (mobCrit.stages == null || mobCrit.stages.isEmpty()) mobCrit.stages = def.mobCrit.stages;
        if (mobCrit.moves == null) mobCrit.moves = def.mobCrit.moves;

        // Missing species or trinket tables become empty maps rather than the defaults, so a file
        // can deliberately define none.
        if (trinkets == null) trinkets = new LinkedHashMap<>();
        for (Trinket one : trinkets.values()) {
            if (one.stats == null) one.stats = new LinkedHashMap<>();
        }
        if (species == null) species = new LinkedHashMap<>();
        for (Species one : species.values()) {
            if (one.types == null) one.types = new ArrayList<>();
            // A species with no fight section gets the small-mob template, which has no patterns.
            if (one.fight == null) one.fight = small();
            one.fight.fill();
            // Forced on for every species whatever the file says.
            one.fight.mind.paced = true;
            // The skill's own pattern is marked single-target exactly when the skill's area label
            // is "단일". named is non-null only when essence.skill exists, so reading it on the next
            // line is safe.
            FieldRules.Pattern named = skillPattern(one);
            if (named != null) named.single = one.essence.skill.single();
            for (FieldRules.Pattern pattern : one.fight.patterns) {
                // Only missing or non-positive areas are derived, so a positive blockArea set in
                // the file is kept. For example, a "circle" pattern with blockArea 0 gets
                // areas["huge"] = 4.0.
                if (pattern.blockArea <= 0) {
                    Skill linked = pattern == named ? one.essence.skill : null;
                    pattern.blockArea = (float) block.area(areaKind(pattern, linked));
                }
            }
            // Checked here because skillPattern and passive tolerate a missing essence, but code
            // reading stats or worseOn expects non-null collections once a skill exists.
            if (one.essence != null && one.essence.stats == null) one.essence.stats = new LinkedHashMap<>();
            if (one.essence != null && one.essence.skill != null && one.essence.skill.worseOn == null) {
                one.essence.skill.worseOn = new ArrayList<>();
            }
        }
        return this;
    }

    /**
     * Expects alternating String key and Number value. Any Number type is accepted and stored as a
     * double, so an int literal such as 5 becomes 5.0.
     */
    private static Map<String, Double> ordered(Object... pairs) {
        Map<String, Double> result = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) result.put((String) pairs[i], ((Number) pairs[i + 1]).doubleValue());
        return result;
    }

    private static Map<String, Grade> grades() {
        // Each row is key, physical, special, strength, resist, power. For example, the grade-1
        // row gives power 12 and resist 100. Rows run from grade 9 down to 1, and that order is
        // kept in the file.
        double[][] rows = {
                {9, 0.40, 0.05, 10, 0, 4}, {8, 0.45, 0.10, 15, 5, 5}, {7, 0.52, 0.18, 20, 10, 6},
                {6, 0.58, 0.25, 30, 20, 7}, {5, 0.65, 0.35, 40, 30, 8}, {4, 0.70, 0.42, 50, 45, 9},
                {3, 0.75, 0.50, 60, 60, 10}, {2, 0.78, 0.53, 70, 80, 11}, {1, 0.80, 0.55, 80, 100, 12}
        };
        Map<String, Grade> result = new LinkedHashMap<>();
        for (double[] row : rows) {
            // The key is the grade as a whole-number string, matching how grade(int) looks it up.
            result.put(Integer.toString((int) row[0]), new Grade(row[1], row[2], row[3], row[4], row[5]));
        }
        return result;
    }

    /**
     * Each status maps the tier names 하, 중, 상, 최상 to a Tier. The rows differ in which of percent
     * and mob is non-zero.
     */
    private static Map<String, Map<String, Tier>> statuses() {
        Map<String, Map<String, Tier>> result = new LinkedHashMap<>();
        result.put("둔화", row(new Tier(1, 2, 0, 0.15), new Tier(2, 3, 0, 0.30),
                new Tier(3, 4, 0, 0.45), new Tier(4, 4, 0, 0.60)));
        result.put("공속 감소", row(new Tier(1, 2, 0, 0.10), new Tier(2, 3, 0, 0.20),
                new Tier(3, 4, 0, 0.30), new Tier(4, 4, 0, 0.40)));
        result.put("실명", row(new Tier(1, 1, 0, 0.25), new Tier(1, 2, 0, 0.50),
                new Tier(1, 3, 0, 0.75), new Tier(1, 4, 0, 1.00)));
        result.put("어둠", row(new Tier(1, 2, 0, 0.25), new Tier(1, 3, 0, 0.50),
                new Tier(1, 4, 0, 0.75), new Tier(1, 6, 0, 1.00)));
        result.put("멀미", row(new Tier(1, 2, 0, 0.25), new Tier(1, 3, 0, 0.50),
                new Tier(1, 4, 0, 0.75), new Tier(1, 6, 0, 1.00)));
        result.put("독", row(new Tier(1, 3, 4, 0), new Tier(1, 4, 8, 0),
                new Tier(1, 5, 12, 0), new Tier(1, 6, 16, 0)));
        result.put("시듦", row(new Tier(1, 3, 6, 0), new Tier(1, 4, 10, 0),
                new Tier(1, 5, 15, 0), new Tier(1, 6, 20, 0)));
        result.put("불붙음", row(new Tier(1, 3, 5, 0), new Tier(1, 4, 8, 0),
                new Tier(1, 5, 12, 0), new Tier(1, 6, 15, 0)));
        result.put("동결", row(new Tier(1, 2, 3, 0.50), new Tier(1, 3, 5, 1.00),
                new Tier(1, 4, 8, 1.00), new Tier(1, 5, 12, 1.00)));
        result.put("공중부양", row(new Tier(1, 0.5, 0, 0), new Tier(1, 1, 0, 0),
                new Tier(1, 1.5, 0, 0), new Tier(1, 2, 0, 0)));
        // 굳힘 has only the two top tiers, so tier("굳힘", "하") returns null.
        Map<String, Tier> poise = new LinkedHashMap<>();
        poise.put("상", new Tier(4, 2, 0, 0.6));
        poise.put("최상", new Tier(4, 3, 0, 0.6));
        result.put("굳힘", poise);
        return result;
    }

    /**
     * Every default trinket has no passive and comes from the same box. The keys are the ids that
     * trinket(String) looks up.
     */
    private static Map<String, Trinket> trinkets() {
        Map<String, Trinket> result = new LinkedHashMap<>();
        result.put("muscle_band", trinket("힘의머리띠", "pixelmon:muscle_band", 9, 1.0, stats("물리 피해", 2, "힘", 5)));
        result.put("wise_glasses", trinket("박식안경", "pixelmon:wise_glasses", 9, 1.0, stats("특수 피해", 2, "정신력", 5)));
        result.put("quick_claw", trinket("선제공격손톱", "pixelmon:quick_claw", 9, 1.0, stats("공격속도", 5, "이동속도", 3)));
        result.put("shell_bell", trinket("조개껍질방울", "pixelmon:shell_bell", 8, 2.0, stats("재생", 4, "회복력", 10)));
        return result;
    }

    private static Trinket trinket(String name, String item, int grade, double weight, Map<String, Double> stats) {
        Trinket trinket = new Trinket();
        trinket.name = name; trinket.item = item; trinket.grade = grade; trinket.weight = weight;
        // passive is left null, as the field's own comment allows.
        trinket.stats = stats; trinket.box = "1층";
        return trinket;
    }

    /**
     * Fixed tier names in ascending order, a, b, c, d mapping to 하, 중, 상, 최상.
     */
    private static Map<String, Tier> row(Tier a, Tier b, Tier c, Tier d) {
        Map<String, Tier> result = new LinkedHashMap<>();
        result.put("하", a);
        result.put("중", b);
        result.put("상", c);
        result.put("최상", d);
        return result;
    }

    // ── 종 기본값 ───────────────────────────────────────────────────────────
    /**
     * 작은 몹의 기본 교전 설정. 패턴은 비어 있다.
     */
    static FieldRules small() {
        // A new FieldRules each call, so species built from it can be changed independently, and
        // fill() can use it for any species without a fight section.
        FieldRules fight = new FieldRules();
        fight.scale = 6.0f;
        fight.mouth = new double[]{0.6, 0.5};
        fight.walkSpeed = 0.12;
        fight.arena = 22.0;
        fight.enrageBelow = 0.0;
        fight.patterns = new ArrayList<>();
        fight.mind.opening = 0;
        fight.mind.breath = new int[]{6, 20};
        // Both fields point at the same array, so changing one array's contents in place changes
        // the other too.
        fight.mind.breathEnraged = fight.mind.breath;
        fight.mind.turnStalk = 14;
        fight.mind.turnWalk = 14;
        fight.mind.turnAim = 18;
        fight.mind.align = 20;
        fight.mind.circleSpeed = 0.07;
        fight.mind.backSpeed = 0.08;
        fight.mind.backStep = 2.0;
        fight.mind.far = 8.0;
        fight.mind.under = 0.6;
        fight.mind.poise.max = 99.0;
        return fight;
    }

    /**
     * Rebuilt on every call, so the upgrade steps that call it get fresh objects and cannot alter
     * the live rules. Each species pairs a fight setup with an essence, and that essence's skill
     * move names one of its own patterns.
     */
    private static Map<String, Species> defaults() {
        Map<String, Species> result = new LinkedHashMap<>();
        FieldRules zubat = small();
        zubat.scale = 2.0f;
        zubat.medium = "air";
        zubat.hover = 2.0;
        zubat.walkSpeed = 0.13;
        // Pattern objects are created with the constructor and then adjusted through chained
        // calls. The Leech Life pattern is the one skillPattern later finds for zubat's skill.
        zubat.patterns = patterns(
                new FieldRules.Pattern("Bite", "fan", 1.3f, 90f, 0, false, false, 2.0f, 24)
                        .weight(3).within(0, 1.2, -45, 45).recover(16),
                new FieldRules.Pattern("Leech Life", "fan", 1.5f, 70f, 0, false, false, 3.0f, 120).quick(4)
                        .weight(2).within(0, 1.3, -40, 40).recover(20));
        result.put("zubat", species("주뱃", 9, zubat, List.of("poison", "flying"),
                passive("sonar", "초음파",
                        SONAR_TEXT,
                        SONAR_TEXT),
                skill("흡혈", "Leech Life",
                        "앞의 적을 물어 물리 피해를 주고, 입힌 피해의 20%만큼 체력을 회복한다.",
                        "bug", "물리", "근접", "단일", "짧음", "적음", null, null).drain(0.2),
                stats("감각", 5, "이동속도", 2, "체력", -2)));
        // Gives noibat its own template copy. Its keepAway is set on the mind object that belongs
        // to this template.
        FieldRules zubat2 = small();
        zubat2.medium = "air"; zubat2.hover = 2.5; zubat2.walkSpeed = 0.12; zubat2.mind.keepAway = 4.0;
        zubat2.patterns = patterns(
                new FieldRules.Pattern("Supersonic", "shot", 12f, 0.5f, 12, false, false, 1.5f, 30)
                        .flies(0.7f).weight(3).within(1, 11, -30, 30).recover(16),
                new FieldRules.Pattern("Air Cutter", "shot", 14f, 0.6f, 14, false, false, 3.0f, 120)
                        .flies(1.0f).quick(4).weight(2).within(1, 13, -25, 25).recover(20));
        result.put("noibat", species("음뱃", 9, zubat2, List.of("flying", "dragon"),
                passive("dizzy", "어지럼",
                        "내 원거리 공격(활·쇠뇌·던진 삼지창·투사체 스킬)에 맞은 적에게 멀미 하를 건다.",
                        "몹의 음파 평타에 맞은 플레이어가 멀미 하에 걸린다(화면 흔들림 2초). 플레이어가 걸면 몹은 추적 거리 −25%."),
                skill("에어컷터", "Air Cutter", "바람 칼날 하나를 쏴 맞은 적에게 특수 피해를 준다.",
                        "flying", "특수", "원거리", "단일", "짧음", "적음", null, null).hand(),
                stats("특수 피해", 4, "감각", 2, "식욕", 6, "물리내성", -2)));
        FieldRules litwick = small();
        litwick.medium = "air"; litwick.hover = 1.0; litwick.walkSpeed = 0.07; litwick.mind.keepAway = 4.0;
        litwick.patterns = patterns(
                new FieldRules.Pattern("Ember", "shot", 10f, 0.5f, 12, false, false, 2.0f, 32)
                        .flies(0.7f).weight(3).within(1, 9, -30, 30).recover(18),
                new FieldRules.Pattern("Will-O-Wisp", "shot", 12f, 0.7f, 16, false, false, 0, 240).flies(0.35f)
                        .quick(4).weight(2).within(1, 11, -25, 25).recover(22));
        result.put("litwick", species("불켜미", 8, litwick, List.of("ghost", "fire"),
                passive("flame_body", "불꽃몸",
                        "근접 공격으로 나를 때린 적에게 불붙음 하를 건다.",
                        "플레이어가 근접(평타·근접 스킬)으로 때리면 불붙음 하에 걸린다."),
                skill("도깨비불", "Will-O-Wisp",
                        "느린 불덩이를 쏴 맞은 적에게 불붙음 하를 건다. 타격 피해는 없다.",
                        "fire", "특수", "원거리", "단일", "보통", "보통", "불붙음", "하").noHit().hand(),
                stats("특수 피해", 9, "불꽃 타입 내성", 11, "최대 마나", 10, "재생", -4, "무게", -28)));
        FieldRules diglett = small();
        diglett.walkSpeed = 0.13;
        diglett.patterns = patterns(
                new FieldRules.Pattern("Scratch", "fan", 1.3f, 100f, 0, false, false, 2.0f, 24)
                        .weight(3).within(0, 1.2, -50, 50).recover(14),
                new FieldRules.Pattern("Dig", "circle", 1.3f, 0f, 20, true, false, 4.0f, 240).burrow()
                        .tall(2.2f).lock(10).quick(20).weight(2).within(1.5, 9, -60, 60).recover(24));
        result.put("diglett", species("디그다", 8, diglett, List.of("ground"),
                passive("sand_trap", "모래지옥",
                        "평타에 맞은 땅 위의 적에게 둔화 하를 건다. 날고 있는 적에게는 걸리지 않는다.",
                        "몹의 할퀴기 평타에 맞은 플레이어가 둔화 하에 걸린다(공중에 있으면 안 걸림)."),
                skill("구멍파기", "Dig",
                        "1초 동안 땅속에 숨어(무적) 바라보는 적의 발밑으로 이동한 뒤 튀어나오며 물리 피해를 준다. 적이 없으면 제자리에서 나온다.",
                        "ground", "물리", "근접", "단일", "보통", "보통", null, null),
                stats("이동속도", 7, "땅 타입 피해", 10, "낙하 피해 내성", 11, "체력", -5, "무게", -58)));
        FieldRules rolycoly = small();
        rolycoly.patterns = patterns(
                new FieldRules.Pattern("Tackle", "fan", 1.6f, 90f, 0, false, false, 2.0f, 24)
                        .weight(3).within(0, 1.4, -45, 45).recover(14),
                new FieldRules.Pattern("Rollout", "dash", 7f, 0.6f, 20, true, false, 4.0f, 240).lasts(10, 40)
                        .lock(8).push(0.6f).quick(2).weight(2).within(2.5, 8, -30, 30).recover(24));
        result.put("rolycoly", species("탄동", 9, rolycoly, List.of("rock"),
                passive("momentum", "일륜차질주",
                        "멈추지 않고 3초 이상 달린 뒤, 처음 맞히는 평타 한 번의 내가 주는 피해가 5% 늘어난다. 평타를 한 번 때리거나 멈추면 다시 달려야 한다.",
                        "몹이 3초 이상 멈추지 않고 달린 뒤 처음 하는 박치기 피해가 5% 늘어난다."),
                skill("구르기", "Rollout", "몸을 말아 앞으로 짧게 돌진하며 닿은 첫 적에게 물리 피해를 준다.",
                        "rock", "물리", "근접", "단일", "보통", "적음", null, null),
                stats("물리내성", 3, "지구력", 10, "불꽃 타입 내성", 4)));
        FieldRules roggenrola = small();
        roggenrola.walkSpeed = 0.06;
        roggenrola.patterns = patterns(
                new FieldRules.Pattern("Headbutt", "fan", 1.4f, 90f, 0, false, false, 2.5f, 28)
                        .weight(3).within(0, 1.2, -45, 45).recover(18),
                new FieldRules.Pattern("Smack Down", "circle", 1.5f, 0f, 30, true, false, 4.0f, 240).tall(3.0f)
                        .lock(12).knockUp(-0.6f).quick(6).weight(2).within(2.0, 10, -60, 60).recover(24)
                        .falling().aims(12));
        result.put("roggenrola", species("단굴", 8, roggenrola, List.of("rock"),
                passive("sturdy", "단단한몸",
                        "내 체력이 90% 이상일 때 내가 받는 피해가 10% 줄어든다.",
                        "몹도 체력 90% 이상일 때 받는 피해가 10% 줄어든다."),
                skill("떨어뜨리기", "Smack Down",
                        "조준한 적의 머리 위에서 바위를 떨어뜨려 물리 피해를 준다. 떠 있는 적은 땅으로 떨어진다.",
                        "rock", "물리", "원거리", "단일", "보통", "보통", null, null).hand(),
                stats("물리내성", 11, "이동속도", -3, "특수내성", -4, "물 타입 내성", -9)));
        FieldRules nacli = small();
        nacli.walkSpeed = 0.07;
        nacli.patterns = patterns(
                new FieldRules.Pattern("Tackle", "fan", 1.5f, 90f, 0, false, false, 2.0f, 26)
                        .weight(3).within(0, 1.3, -45, 45).recover(16),
                new FieldRules.Pattern("Salt Cure", "fan", 1.6f, 80f, 0, false, false, 3.0f, 240).quick(4)
                        .weight(2).within(0, 1.4, -40, 40).recover(22));
        result.put("nacli", species("베베솔트", 8, nacli, List.of("rock"),
                passive("salt_wound", "소금상처",
                        "지속 피해(독·시듦·불붙음·동결, 소금절이기의 도트 포함)에 걸려 있는 적에게 내가 주는 피해가 10% 늘어난다.",
                        "몹이 지속 피해에 걸린 플레이어에게 주는 피해가 10% 늘어난다."),
                skill("소금절이기", "Salt Cure",
                        "앞의 적을 때려 소금을 문질러 박아 넣고, 맞은 적을 시듦 하에 걸리게 한다. 물·강철 타입 몹에게는 틱이 더 아프다.",
                        "rock", "물리", "근접", "단일", "보통", "보통", "시듦", "하").worse(2, "water", "steel"),
                stats("물리내성", 7, "도트 피해", 12, "물 타입 내성", -11, "특수내성", 4)));
        FieldRules swinub = small();
        swinub.walkSpeed = 0.10;
        swinub.patterns = patterns(
                new FieldRules.Pattern("Tackle", "dash", 3f, 0.4f, 10, false, false, 2.5f, 40).lasts(6, 40)
                        .push(0.4f).weight(3).within(1, 3.5, -30, 30).recover(18),
                new FieldRules.Pattern("Powder Snow", "fan", 3.5f, 70f, 14, false, false, 2.0f, 240).quick(4)
                        .weight(2).within(0, 3, -35, 35).recover(22));
        result.put("swinub", species("꾸꾸리", 8, swinub, List.of("ice", "ground"),
                passive("scent", "냄새추적",
                        "적을 처치하면 3초 동안 내 이동속도가 10% 늘어난다. 지속 중 다시 처치하면 시간만 새로 고친다.",
                        "몹에서는 무시(플레이어를 처치하면 곧바로 사망 처리라 뜻이 없다)."),
                skill("눈싸라기", "Powder Snow",
                        "앞쪽 부채꼴에 눈가루를 뿌려 작은 피해를 주고 맞은 적에게 둔화 하를 건다.",
                        "ice", "특수", "근접", "범위", "보통", "적음", "둔화", "하").hand(),
                stats("감각", 9, "식욕", 11, "얼음 타입 내성", 12, "재생", 4, "무게", -12)));
        FieldRules wooper = small();
        wooper.walkSpeed = 0.06;
        wooper.patterns = patterns(
                new FieldRules.Pattern("Headbutt", "fan", 1.3f, 90f, 0, false, false, 2.0f, 30)
                        .weight(3).within(0, 1.2, -45, 45).recover(18),
                new FieldRules.Pattern("Mud Bomb", "shot", 12f, 0.6f, 14, false, false, 2.5f, 240).flies(0.8f)
                        .quick(4).weight(2).within(1.5, 11, -25, 25).recover(22));
        result.put("wooper", species("우파", 9, wooper, List.of("water", "ground"),
                passive("damp", "습기",
                        "내 주변 5칸 안에서 몹의 폭발(자폭·대폭발)이 터지지 않는다.",
                        "몹에서는 무시(1층에 폭발 스킬이 없다. 플레이어 폭발 스킬이 생기는 층에서 다시 본다)."),
                skill("진흙폭탄", "Mud Bomb",
                        "진흙 덩어리를 쏴 작은 특수 피해를 주고, 맞은 적에게 실명 하를 건다.",
                        "ground", "특수", "원거리", "단일", "보통", "적음", "실명", "하").hand(),
                stats("체력", 5, "물속 호흡", 7, "수중 이동", 6, "독 타입 내성", 4, "이동속도", -2)));
        FieldRules magikarp = small();
        // chase is switched off for the water species.
        magikarp.medium = "water"; magikarp.walkSpeed = 0.08; magikarp.mind.chase = false;
        magikarp.patterns = patterns(
                new FieldRules.Pattern("Flail", "fan", 1.4f, 100f, 0, false, false, 2.0f, 120).quick(4)
                        .weight(1).within(0, 1.2, -50, 50).recover(30));
        result.put("magikarp", species("잉어킹", 9, magikarp, List.of("water"),
                passive("timid", "주눅",
                        "악·고스트·벌레 타입 피해를 받으면 2초 동안 내 이동속도가 10% 증가한다. 지속 중 다시 맞아도 갱신만 된다.",
                        "몹도 그 세 타입 피해를 받으면 2초 동안 빨라진다(도망칠 때 체감)."),
                skill("바둥바둥", "Flail",
                        "몸부림쳐 앞의 적에게 물리 피해를 준다. 내 체력이 낮을수록 피해가 커져 체력 25% 이하에서 2배가 된다.",
                        "normal", "물리", "근접", "단일", "짧음", "적음", null, null).lowHp(2),
                stats("이동속도", 2, "수중 이동", 10, "물리내성", 2, "물리 피해", -3)));
        FieldRules feebas = small();
        feebas.medium = "water"; feebas.walkSpeed = 0.09; feebas.mind.keepAway = 6.0; feebas.mind.chase = false;
        feebas.patterns = patterns(
                new FieldRules.Pattern("Splash", "leap", 3f, 0f, 4, false, false, 0, 120).tall(1.0f)
                        .lasts(10, 40).quick(2).weight(1).within(0, 4, -180, 180).recover(10));
        result.put("feebas", species("빈티나", 9, feebas, List.of("water"),
                passive("adaptability", "적응력",
                        "낀 물 타입 정수 하나당 내가 주는 물 타입 피해가 3% 증가한다(최대 15%).",
                        "몹에서는 무시(정수를 끼지 않는다)."),
                skill("튀어오르기", "Splash", "뒤로 짧게 도약한다. 피해는 없다.",
                        "normal", "특수", "근접", "단일", "짧음", "적음", null, null).noHit(),
                stats("특수내성", 4, "이동속도", 2, "재생", 4, "물속 호흡", 6, "물리 피해", -2)));
        // 패턴마다 기본 막기 면적을 채운다.
        BlockRules blockRules = new BlockRules();
        // Every default pattern gets its area here, so defaults() already returns filled values.
        // The version-8 and version-11 upgrade steps copy those values into old files. For
        // example, swinub's Powder Snow is its skill pattern and the skill's area is "범위", so it
        // gets areas["wide"] = 2.0.
        for (Species one : result.values()) {
            var skill = skillPattern(one);
            for (FieldRules.Pattern pattern : one.fight.patterns) {
                pattern.blockArea = (float) blockRules.area(areaKind(pattern,
                        pattern == skill ? one.essence.skill : null));
            }
        }
        return result;
    }

    /**
     * Decides in this order: patterns FieldShape.shot accepts are "narrow", "circle" is "huge",
     * then a wide linked skill, a "line" shape or a fan of width 180 or more is "wide", and
     * anything else is "normal". The first match wins, so a circle linked to a wide skill still
     * gives "huge".
     */
    static String areaKind(FieldRules.Pattern pattern, Skill linked) {
        if (FieldShape.shot(pattern)) return "narrow";
        if ("circle".equals(pattern.shape)) return "huge";
        if ((linked != null && linked.wide()) || "line".equals(pattern.shape)
                || ("fan".equals(pattern.shape) && pattern.width >= 180)) return "wide";
        return "normal";
    }

    /**
     * Copies into an ArrayList so the list stays mutable after being built from varargs.
     */
    private static List<FieldRules.Pattern> patterns(FieldRules.Pattern... patterns) {
        return new ArrayList<>(List.of(patterns));
    }

    /**
     * Copies types into a mutable list, because List.of results cannot be changed later. The stats
     * map is kept as passed in.
     */
    private static Species species(String name, int grade, FieldRules fight, List<String> types,
                                   Passive passive, Skill skill, Map<String, Double> stats) {
        Species species = new Species();
        species.name = name;
        species.grade = grade;
        species.types = new ArrayList<>(types);
        species.fight = fight;
        species.essence = new Essence();
        species.essence.passive = passive;
        species.essence.skill = skill;
        species.essence.stats = stats;
        return species;
    }

    /**
     * player fills text and mob fills mob.
     */
    private static Passive passive(String key, String name, String player, String mob) {
        Passive result = new Passive();
        result.key = key; result.name = name; result.text = player; result.mob = mob;
        return result;
    }

    /**
     * Arguments map positionally to the Skill fields. hurts starts true and hand false until the
     * builder changes them.
     */
    private static SkillBuilder skill(String name, String move, String text, String type, String category,
                                      String range, String area, String cooldown, String mana, String status, String tier) {
        Skill skill = new Skill();
        skill.name = name; skill.move = move; skill.text = text; skill.type = type;
        skill.category = category; skill.range = range; skill.area = area; skill.cooldown = cooldown;
        skill.mana = mana; skill.status = status; skill.tier = tier;
        return new SkillBuilder(skill);
    }

    /**
     * Same alternating key and value form as ordered().
     */
    private static Map<String, Double> stats(Object... pairs) {
        return ordered(pairs);
    }

    /** 기본 스킬에 흡수, 저체력 배율, 타입별 추가 피해, 피해 없음을 붙인다. */
    private static final class SkillBuilder {
        final Skill skill;
        SkillBuilder(Skill skill) { this.skill = skill; }
        SkillBuilder drain(double rate) { skill.drain = rate; return this; }
        SkillBuilder lowHp(double ratio) { skill.lowHp = ratio; return this; }
        /**
         * Stores the ratio together with the type names that trigger it. Calling it again replaces
         * the type list.
         */
        SkillBuilder worse(double ratio, String... types) {
            skill.worseBy = ratio;
            skill.worseOn = new ArrayList<>(List.of(types));
            return this;
        }
        SkillBuilder noHit() { skill.hurts = false; return this; }
        SkillBuilder hand() { skill.hand = true; return this; }
    }

    /**
     * Lets the species table pass a builder straight in, unwrapping its skill.
     */
    private static Species species(String name, int grade, FieldRules fight, List<String> types,
                                   Passive passive, SkillBuilder skill, Map<String, Double> stats) {
        return species(name, grade, fight, types, passive, skill.skill, stats);
    }
}
