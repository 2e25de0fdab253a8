/*
 * Holds the boss fight tuning as public fields that Gson maps to and from a JSON file under the
 * NeoForge config directory. Mind, Threat, Poise and Partner group the remaining settings, and
 * Pattern describes one attack. load() writes the defaults when the file is absent and rewrites
 * them when its version differs. Otherwise it parses the file and calls fill(), which puts
 * defaults back in place of nulls and short arrays. The built-in attacks come from defaults(),
 * which chains Pattern's setters; each setter mutates its Pattern and returns it.
 */
package local.irochibattle.field;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import local.irochibattle.EffectIndex;
import local.irochibattle.IrochiBattle;

import net.neoforged.fml.loading.FMLPaths;

/** Boss fight configuration, read from config/irochibattle/field_boss.json. */
public final class FieldRules {
    /**
     * Shared by every read and write. Pretty printing keeps the written file hand-editable, and
     * disabling HTML escaping leaves characters such as < or = literal in strings.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    // Layout version. A file with another version is rewritten with current defaults.
    static final int VERSION = 4;

    /**
     * Starts at VERSION so any freshly built rulebook serializes with the number that load()
     * accepts.
     */
    public int version = VERSION;
    public float scale = 2.2F;
    // Jaw-tip position as fractions of the hitbox: [along the half length, up the height].
    public double[] mouth = {1.0, 0.87};
    public double walkSpeed = 0.14;
    public double arena = 44.0;
    // HP fraction below which the dragon is enraged.
    public double enrageBelow = 0.5;
    /**
     * fill() restores "ground" when the file sets this to null.
     */
    public String medium = "ground";
    public double hover = 0.0;
    public Mind mind = new Mind();
    public int endTicks = 70;
    /**
     * Each FieldRules gets its own list from defaults(), so instances never share Pattern objects.
     */
    public List<Pattern> patterns = defaults();
    public Partner partner = new Partner();

    /**
     * One attack entry; several entries may use the same move and are told apart by key().
     */
    public static final class Pattern {
        public String name;
        public String move;
        /**
         * FieldShape treats "circle", "fan", "dash", "shot" and "leap" specially and handles every
         * other string as a line.
         */
        public String shape = "line";
        public float size;
        public float width;
        public float height;
        public float inner;
        public float face;
        public int windup;
        public int cooldown;
        public int lasts;
        /**
         * Set together with lasts through lasts(life, v).
         */
        public int every = 10;
        public int lock;
        public boolean mark;
        public boolean charge;
        public float damage;
        public float knockUp;
        public float push;
        public float turn;
        public int fireTicks;
        public int weight = 1;
        // Allowed range band, [min, max] blocks from the dragon.
        public double[] range = {0.0, 999.0};
        // Allowed cone, [from, to] in dragon-local degrees; wraps around when from > to.
        public double[] cone = {-180.0, 180.0};
        public int recover = 26;
        public List<String> triggers = new ArrayList<>();
        public String clip;
        public String effect;
        public List<String> next = new ArrayList<>();
        /**
         * Delay in seconds attached to the follow-up keys in next; then() sets both.
         */
        public double chain;
        /**
         * Patterns built with from(2), such as Roar, Earthquake II and Dragon Claw II, carry phase
         * 2 instead of 1.
         */
        public int phase = 1;
        public double breakAt;
        public float speed;
        public boolean hide;
        public boolean arrive;
        public int cast;
        public boolean falls;
        // Aim reach in blocks; above 0 the move needs a body under the crosshair and hits only it.
        public double aim;
        // Runtime only, never persisted.
        transient boolean single;
        public float blockArea;

        /**
         * Gson builds instances through this constructor, so the field initializers supply values
         * for keys the file omits.
         */
        Pattern() {
        }

        /**
         * prep becomes windup, s becomes size, dmg becomes damage and cd becomes cooldown. For
         * fans FieldShape reads width as degrees of arc, and for lines and dashes it reads width
         * as blocks.
         */
        Pattern(String move, String shape, float s, float width, int prep, boolean mark, boolean charge, float dmg, int cd) {
            this.move = move;
            this.shape = shape;
            size = s;
            this.width = width;
            windup = prep;
            this.mark = mark;
            this.charge = charge;
            damage = dmg;
            cooldown = cd;
        }

        /**
         * Falls back to the move when no name is set; Earthquake and Earthquake II share a move
         * and differ only by name.
         */
        String key() {
            return name != null ? name : move;
        }

        /**
         * Like the setters below, this mutates the pattern in place and returns it so defaults()
         * can chain calls.
         */
        Pattern named(String n) {
            name = n;
            return this;
        }

        Pattern knockUp(float v) {
            knockUp = v;
            return this;
        }

        Pattern push(float v) {
            push = v;
            return this;
        }

        Pattern fire(int v) {
            fireTicks = v;
            return this;
        }

        Pattern weight(int v) {
            weight = v;
            return this;
        }

        Pattern tall(float v) {
            height = v;
            return this;
        }

        Pattern hollow(float v) {
            inner = v;
            return this;
        }

        Pattern facing(float v) {
            face = v;
            return this;
        }

        Pattern lasts(int life, int v) {
            lasts = life;
            every = v;
            return this;
        }

        Pattern lock(int v) {
            lock = v;
            return this;
        }

        Pattern turn(float v) {
            turn = v;
            return this;
        }

        /**
         * Assigns fresh arrays, so no two default patterns share a range or cone array.
         */
        Pattern within(double min, double max, double from, double to) {
            range = new double[]{min, max};
            cone = new double[]{from, to};
            return this;
        }

        Pattern recover(int v) {
            recover = v;
            return this;
        }

        Pattern on(String... when) {
            // List.of is immutable, so its contents are copied into an ArrayList that can still be
            // changed after loading.
            triggers = new ArrayList<>(List.of(when));
            return this;
        }

        Pattern look(String c, String fx) {
            clip = c;
            effect = fx;
            return this;
        }

        Pattern then(double sec, String... after) {
            chain = sec;
            // The keys in after are matched by name or move; Dragon Claw names Fire Fang, which in
            // turn names Dragon Claw II.
            next = new ArrayList<>(List.of(after));
            return this;
        }

        Pattern from(int p) {
            phase = p;
            return this;
        }

        Pattern breaks(double at) {
            breakAt = at;
            return this;
        }

        Pattern flies(float s) {
            speed = s;
            return this;
        }

        /**
         * Sets both flags at once; hide also makes fx() return "none".
         */
        Pattern burrow() {
            hide = true;
            arrive = true;
            return this;
        }

        Pattern quick(int ticks) {
            cast = ticks;
            return this;
        }

        Pattern falling() {
            falls = true;
            return this;
        }

        Pattern aims(double reach) {
            aim = reach;
            return this;
        }

        // The effect to play — none for shots and hidden moves.
        String fx() {
            // Returns the string "none", not null, for shots and hidden moves. Otherwise it
            // returns effect, which stays null unless look() or the file set it.
            return FieldShape.shot(this) || hide ? "none" : effect;
        }

        // The effect played where a shot lands: the move's landing row, or null when the index has none.
        String landing() {
            String key = EffectIndex.landing(EffectIndex.key(move));
            return EffectIndex.find(key) != null ? key : null;
        }

    }

    /**
     * Behaviour tuning for the boss. fill() replaces a null Mind, Threat or Poise with defaults,
     * and does the same for any two-element range that is missing or shorter than two.
     */
    public static final class Mind {
        public int opening = 60;
        public int[] breath = {10, 50};
        public int[] breathEnraged = {4, 24};
        public double enrageRecover = 0.75;
        public float turnStalk = 5.0F;
        public float turnWalk = 4.0F;
        public float turnAim = 6.0F;
        public float align = 8.0F;
        public int aimTicks = 20;
        public double circleSpeed = 0.08;
        public double backSpeed = 0.1;
        public double backStep = 3.0;
        public int[] sideTicks = {40, 80};
        public double offTarget = 0.35;
        public double both = 1.5;
        public double committed = 1.6;
        public double running = 0.4;
        public double repeat = 0.25;
        public double repeat2 = 0.6;
        public double trigger = 4.0;
        public double minScore = 0.3;
        public double still = 0.05;
        public double sprint = 0.25;
        public double far = 14.0;
        public double under = 1.5;
        public double behind = 110.0;
        public int link = 4;
        public double enrageTurn = 1.3;
        public double enrageWalk = 1.3;
        public double enrageChain = 0.3;
        public double keepAway;
        public boolean chase = true;
        /**
         * Transient, so Gson neither writes nor reads it.
         */
        transient boolean paced;
        public Threat threat = new Threat();
        public Poise poise = new Poise();
    }

    /**
     * fill() puts back a default Threat when the file sets it to null.
     */
    public static final class Threat {
        public double dealt = 3.0;
        public double near = 0.6;
        public double player = 0.3;
        public double ratio = 1.3;
        public int switchTicks = 60;
        public int halfLife = 100;
        public int lostSight = 40;
    }

    /**
     * fill() puts back a default Poise when the file sets it to null.
     */
    public static final class Poise {
        public double max = 0.08;
        public double sword = 1.0;
        public double arrow = 0.5;
        public double partner = 0.3;
        public double damage = 1.5;
        public int regen = 60;
        public int stagger = 80;
        public int flinch = 20;
    }

    /**
     * fill() keeps dodgeDirections at 4 or more and restores dodgeSteps when the file leaves it
     * empty.
     */
    public static final class Partner {
        public double speed = 0.24;
        public double contactGap = 1.2;
        public double rangedGap = 7.0;
        public double follow = 3.0;
        public double gapSlack = 0.6;
        public double flank = 80.0;
        public double sideSwitch = 40.0;
        public double dodgeSpeed = 0.36;
        public int dodgeDirections = 16;
        public double[] dodgeSteps = {1.5, 3.0, 4.5, 6.0};
        public int cooldownBase = 50;
        public double cooldownPerPower = 0.9;
        public int recoverTicks = 16;
        public int faintTicks = 40;
    }

    /**
     * Builds a new list on every call, so each caller gets Pattern objects it owns.
     */
    private static List<Pattern> defaults() {
        List<Pattern> list = new ArrayList<>();
        list.add(new Pattern("Flamethrower", "line", 13f, 2.2f, 0, false, false, 6f, 120).fire(60).lasts(20, 5).turn(2.5f)
                .weight(3).within(0, 11, -50, 50).recover(22).on("heal", "aim"));
        list.add(new Pattern("Heat Wave", "circle", 2.4f, 0, 46, true, false, 14f, 300).tall(4.5f).lasts(30, 10).fire(40)
                .weight(2).lock(24).within(3, 16, -90, 90).recover(26).on("heal"));
        list.add(new Pattern("Hurricane", "circle", 2.7f, 0, 36, true, false, 10f, 220).tall(6f).lasts(40, 10).knockUp(0.7f)
                .weight(2).lock(20).look("wing", null).within(4, 20, -90, 90).recover(26).on("air"));
        list.add(new Pattern("Solar Beam", "line", 34f, 0.7f, 66, true, true, 20f, 420).lasts(10, 20).weight(1).breaks(0.04)
                .within(10, 32, -35, 35).recover(40).on("far", "aim"));
        list.add(new Pattern("Dragon Claw", "fan", 4.5f, 110f, 0, false, false, 9f, 80).push(0.6f).weight(3)
                .within(0, 4, -50, 50).recover(18).then(0.4, "Fire Fang"));
        list.add(new Pattern("Fire Fang", "fan", 3.5f, 60f, 0, false, false, 8f, 90).fire(40).weight(2)
                .within(0, 3, -35, 35).recover(20).then(0.5, "Dragon Claw II"));
        // Cone 110 to -110 wraps through the rear: a target at 150° passes, while one at 0° fails.
        list.add(new Pattern("Dragon Tail", "fan", 6f, 150f, 0, false, false, 8f, 100).facing(180f).tall(3f)
                .push(0.9f).knockUp(0.3f).weight(3).look("tail", null).within(0, 6, 110, -110).recover(22)
                .on("behind"));
        list.add(new Pattern("Earthquake", "fan", 4f, 360f, 30, true, false, 10f, 160).tall(1.6f).knockUp(0.5f)
                .weight(2).within(0, 4, -180, 180).recover(26).on("under"));
        list.add(new Pattern("Flare Blitz", "dash", 16f, 1f, 40, true, false, 14f, 260).lasts(12, 40).lock(16)
                .knockUp(0.5f).push(1.2f).fire(60).weight(2).within(5, 18, -25, 25).recover(34).on("far"));
        // Zero damage and cooldown; it fires on the "enter" trigger and exists only from phase 2.
        list.add(new Pattern("Roar", "fan", 7f, 360f, 0, false, false, 0f, 0).tall(4f).push(1.6f).knockUp(0.5f)
                .look("battle_cry", "earthquake").within(0, 999, -180, 180).recover(30).on("enter").from(2));
        // Reuses the Earthquake move under its own name; hollow(4.5) leaves a ring around the body
        // that it does not hit.
        list.add(new Pattern("Earthquake", "fan", 14f, 360f, 40, true, false, 12f, 300).named("Earthquake II")
                .hollow(4.5f).tall(1.4f).knockUp(0.6f).weight(2).within(3, 14, -180, 180).recover(30).from(2));
        list.add(new Pattern("Dragon Claw", "fan", 4.5f, 110f, 0, false, false, 9f, 80).named("Dragon Claw II")
                .push(0.8f).weight(1).within(0, 4, -50, 50).recover(22).from(2));
        return list;
    }

    /** Load the rulebook from disk, writing the defaults on first run. Never throws. */
    public static FieldRules load() {
        // Any exception inside this block is logged and yields defaults in memory, and the file on
        // disk is left untouched.
        try {
            Path file = file();
            if (Files.notExists(file)) {
                FieldRules fresh = new FieldRules();
                // On first run the irochibattle config folder may not exist yet.
                Files.createDirectories(file.getParent());
                try (Writer w = Files.newBufferedWriter(file)) {
                    GSON.toJson(fresh, w);
                }
                return fresh;
            }
            JsonElement element;
            try (Reader reader = Files.newBufferedReader(file)) {
                element = JsonParser.parseReader(reader);
            }
            // The file is parsed to a tree first so the version can be checked before mapping. A
            // version value that cannot be read as an int throws and ends in the catch.
            FieldRules parsed = element.isJsonObject() && element.getAsJsonObject().has("version")
                    && element.getAsJsonObject().get("version").getAsInt() == VERSION
                    ? GSON.fromJson(element, FieldRules.class) : null;
            if (parsed == null) {
                // A file of another layout is overwritten with the current defaults.
                IrochiBattle.LOGGER.info("실시간 보스전 설정이 옛 형식이라 기본값으로 다시 씁니다: {}", file);
                FieldRules fresh = new FieldRules();
                try (Writer w = Files.newBufferedWriter(file)) {
                    GSON.toJson(fresh, w);
                }
                return fresh;
            }
            // A missing or empty attack list falls back to the defaults, so the file cannot leave
            // the boss with no patterns.
            if (parsed.patterns == null || parsed.patterns.isEmpty()) {
                parsed.patterns = defaults();
            }
            // fill() repairs explicit JSON nulls, which Gson writes over the initializer defaults.
            return parsed.fill();
        } catch (Exception e) {
            IrochiBattle.LOGGER.warn("실시간 보스전 설정을 읽지 못해 기본값을 씁니다", e);
            return new FieldRules();
        }
    }

    /** Repair JSON nulls/short arrays so every later read is safe. */
    FieldRules fill() {
        // Guards itself even though load() already replaces a null list.
        if (patterns == null) {
            patterns = new ArrayList<>();
        }
        if (partner == null) {
            partner = new Partner();
        }
        if (partner.dodgeSteps == null || partner.dodgeSteps.length == 0) {
            partner.dodgeSteps = new Partner().dodgeSteps;
        }
        // For example, 2 directions become 4.
        partner.dodgeDirections = Math.max(4, partner.dodgeDirections);
        if (mouth == null || mouth.length < 2) {
            // A throwaway FieldRules supplies the default mouth array.
            mouth = new FieldRules().mouth;
        }
        if (medium == null) {
            medium = "ground";
        }
        // A single default Mind supplies each missing sub-part.
        Mind defaultMind = new Mind();
        if (mind == null) {
            mind = defaultMind;
        }
        if (mind.threat == null) {
            mind.threat = defaultMind.threat;
        }
        if (mind.breath == null || mind.breath.length < 2) {
            mind.breath = defaultMind.breath;
        }
        if (mind.breathEnraged == null || mind.breathEnraged.length < 2) {
            mind.breathEnraged = defaultMind.breathEnraged;
        }
        if (mind.sideTicks == null || mind.sideTicks.length < 2) {
            mind.sideTicks = defaultMind.sideTicks;
        }
        if (mind.poise == null) {
            mind.poise = defaultMind.poise;
        }
        // Full range and cone bands guarantee that FieldShape.within can index [0] and [1].
        for (Pattern p : patterns) {
            if (p.range == null || p.range.length < 2) {
                p.range = new double[]{0, 999};
            }
            if (p.cone == null || p.cone.length < 2) {
                p.cone = new double[]{-180, 180};
            }
            if (p.triggers == null) {
                p.triggers = new ArrayList<>();
            }
            if (p.next == null) {
                p.next = new ArrayList<>();
            }
        }
        return this;
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("irochibattle").resolve("field_boss.json");
    }
}
