/*
 * Turns one particle-effect JSON object into a ParticleDef whose public fields hold parsed MoLang
 * nodes, flags and lookup tables for an emitter and its particles. read is the only entry point:
 * it creates an instance, then fills in the texture, the curves, the events and each known
 * component in turn. It uses small helpers (obj, node, vec, expressions, names, timeline) that
 * accept null, and it keeps the field defaults wherever a block or key is absent. A Curve keeps
 * its parsed nodes; apply evaluates its input and range in a scope and writes the curve value back
 * into that scope under the curve's name. The names gathered in the lifetime lists and timelines
 * are keys into the events map.
 */
package local.irochibattle.client.fx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

/**
 * A particle-effect definition, read straight from the effect's JSON file. Expressions are parsed
 * into {@link Molang} nodes as they are read.
 *
 * Only the components listed here are parsed; anything else in a file is ignored.
 */
public final class ParticleDef {

    /**
     * read picks each of these enums' values from which component key is present, so the field
     * defaults (POINT, OUTWARDS, ONCE, STATIC, ROTATE_XYZ) stand for an absent component.
     */
    public enum Shape { POINT, SPHERE, DISC, BOX, ENTITY_BOX }
    public enum Direction { OUTWARDS, INWARDS, CUSTOM }
    public enum Lifetime { ONCE, LOOPING, EXPRESSION }
    public enum Motion { DYNAMIC, PARAMETRIC, STATIC }
    /** The billboard facing modes. */
    public enum Camera { ROTATE_XYZ, ROTATE_Y, LOOKAT_XYZ, LOOKAT_Y, LOOKAT_DIRECTION,
                         DIRECTION_X, DIRECTION_Y, DIRECTION_Z,
                         EMITTER_XY, EMITTER_XZ, EMITTER_YZ }

    /**
     * effect, effectType and before come from the particle_effect block and sound from
     * sound_effect. Each is null when its block is absent, and expression is null when the event
     * has no top-level expression.
     */
    public record Event(String effect, String effectType, Molang.Node before, String sound, Molang.Node expression) {}

    /**
     * A curve from the file's {@code curves} object. The driving {@code input} and the
     * {@code horizontal_range} that scales it are themselves MoLang. The four modes
     * (linear / Catmull-Rom / Bézier / Bézier chain) read the {@code nodes} parsed for them.
     */
    public static final class Curve {
        /**
         * name is the JSON key after its first dot, lowercased, so "variable.size" becomes "size";
         * a key without a dot is kept whole. read drops curves with too few nodes, so nodes has at
         * least 2 entries for linear and at least 4 for the other array types, and chain is never
         * empty.
         */
        String name, type;
        Molang.Node input, range;
        double[] nodes;                       // linear, catmull_rom and the single-segment bezier
        TreeMap<Double, double[]> chain;      // bezier_chain: time -> { value, slope }

        /** Evaluate this curve and store the result in the scope under its name. */
        void apply(Molang.Scope s) { s.set(name, resolve(s, input.eval(s))); }

        /** Evaluate the curve at the given input value. */
        private double resolve(Molang.Scope s, double in) {
            // The type string chooses the mode; every type that is not listed below falls to the
            // default branch, which reads chain.
            switch (type) {
                case "linear" -> {
                    // The range is split into nodes.length-1 equal steps. With nodes {0,10,20},
                    // range 1 and in 0.75: step 0.5, seg 1, f 0.5, result 15. An input below zero
                    // returns the first node, and one at or past the range returns the last (in
                    // 1.0 gives seg 2 and returns 20).
                    double step = range.eval(s) / (nodes.length - 1);
                    int seg = (int) Math.floor(in / step);
                    if (seg < 0) return nodes[0];
                    if (seg + 1 >= nodes.length) return nodes[nodes.length - 1];
                    // The double modulo keeps the fraction in [0,1) even for a negative remainder,
                    // although negative seg has already returned above.
                    double f = (in % step + step) % step / step;
                    return nodes[seg] + (nodes[seg + 1] - nodes[seg]) * f;
                }
                case "catmull_rom" -> {
                    // The first and last nodes act only as control points. u is scaled so that t =
                    // in/range * n + 1, so input 0 starts at nodes[1] and input equal to the range
                    // ends at nodes[n+1], the second-to-last node.
                    int n = nodes.length - 3;
                    double u = ((in / range.eval(s)) * n + 1) / (n + 2);
                    double t = (nodes.length - 1) * u;
                    int i = (int) Math.floor(t);
                    t -= i;
                    // Neighbour indices are clamped to the array ends, so the edge segments repeat
                    // the first or last node instead of reading outside the array.
                    double p0 = nodes[i <= 0 ? 0 : Math.min(i - 1, nodes.length - 1)];
                    double p1 = nodes[i < 0 ? 0 : Math.min(i, nodes.length - 1)];
                    double p2 = nodes[i > nodes.length - 2 ? nodes.length - 1 : Math.max(i + 1, 0)];
                    double p3 = nodes[i > nodes.length - 3 ? nodes.length - 1 : Math.max(i + 2, 0)];
                    // a and b are the Catmull-Rom tangents at p1 and p2, in Hermite form. With
                    // nodes {0,1,2,3} and in/range 0.5: t 1.5, so i 1 and local t 0.5, a = b = 1,
                    // and the result is 1.5.
                    double a = 0.5 * (p2 - p0), b = 0.5 * (p3 - p1), t2 = t * t;
                    return (2 * p1 - 2 * p2 + a + b) * (t * t2)
                            + (-3 * p1 + 3 * p2 - 2 * a - b) * t2 + a * t + p1;
                }
                case "bezier" -> {
                    // The four nodes are the control points of one cubic; t is not clamped, so an
                    // input beyond the range extrapolates the cubic.
                    double t = in / range.eval(s);
                    return bezier(t, nodes[0], nodes[1], nodes[2], nodes[3]);
                }
                default -> {       // bezier_chain
                    // The input is clamped to [0,1] and used directly as the key time; the range
                    // is not applied in this mode.
                    double x = Math.max(0, Math.min(1, in));
                    // Find the keys around x; past the last key the final segment is used, and a
                    // single key gives a constant.
                    Map.Entry<Double, double[]> left = chain.floorEntry(x);
                    Map.Entry<Double, double[]> right =
                            chain.higherEntry(left == null ? x : left.getKey());

                    if (left == null) return chain.firstEntry().getValue()[0];
                    // With no key above, the segment ends at the last key and begins at the key
                    // below it, so t exceeds 1 and the final segment is extrapolated.
                    if (right == null) {
                        right = left;
                        left = chain.lowerEntry(right.getKey());
                        if (left == null) return right.getValue()[0];
                    }
                    // Slopes become inner control points one third of the way along. With keys
                    // 0→{0,3} and 0.5→{1,0}, x 0.25 gives t 0.5, control points 0,1,1,1, and a
                    // result of 0.875.
                    double t = (x - left.getKey()) / (right.getKey() - left.getKey());
                    double a = left.getValue()[0], d = right.getValue()[0];
                    double b = a + left.getValue()[1] / 3;
                    double c = d - right.getValue()[1] / 3;
                    return bezier(t, a, b, c, d);
                }
            }
        }

        /**
         * Cubic Bernstein form: t 0 yields a and t 1 yields d, while b and c shape the curve
         * between them.
         */
        private static double bezier(double t, double a, double b, double c, double d) {
            double u = 1 - t;
            return u * u * u * a + 3 * u * u * t * b + 3 * u * t * t * c + t * t * t * d;
        }
    }

    /**
     * A trail drawn in place of the quad, from {@code irochibattle:particle_appearance_ribbon}.
     * Each point is sampled with {@code ribbon_t} running from 0 at the first to 1 at the last.
     */
    public static final class Ribbon {
        /** At least 2. */
        public int points = 8;
        /** Per point, in the emitter's frame. */
        public Molang.Node[] position = zeros(), center = zeros();
        public Molang.Node width = Molang.ONE, alpha = Molang.ONE, backAlpha = Molang.ONE;
        /** Whether positions and width follow the emitter scale. */
        public boolean scaled;
        /** 0 draws both sides, 1 only segments facing the camera, 2 only those facing away. */
        public int side;
    }

    /**
     * The effect identifier with any namespace prefix removed by plain.
     */
    public String id;
    public ResourceLocation texture;
    /**
     * Both flags come from the material string; any other material, or none, leaves both false.
     */
    public boolean additive, opaque;   // additive blending, or no blending at all

    /**
     * Keyed by the event name as written in the file; the creation, expiration and timeline lists
     * refer to events by these keys.
     */
    public final Map<String, Event> events = new HashMap<>();
    /**
     * Curves are kept in the order the curves object lists them, which is the order they get
     * evaluated when applied one after another.
     */
    public final List<Curve> curves = new ArrayList<>();

    /** {@code minecraft:emitter_initialization}. */
    public Molang.Node[] emitterStart = new Molang.Node[0];
    public Molang.Node[] emitterUpdate = new Molang.Node[0];     // per_update_expression

    /** One emitter component carries the rate, or the emitter emits nothing. */
    public boolean instant;                 // bursts num_particles at once
    /**
     * rateMax is set only for a steady rate; an instant burst keeps it at ONE.
     */
    public Molang.Node rateAmount = Molang.ONE, rateMax = Molang.ONE;
    public Lifetime lifetime = Lifetime.ONCE;
    public Molang.Node activeTime = Molang.ONE, sleepTime = Molang.ZERO, activation = Molang.ZERO,
            expiration = Molang.ZERO;
    public Shape shape = Shape.POINT;
    /**
     * Each zeros() call builds a new array, so offset and halfSize never share one.
     */
    public Molang.Node[] offset = zeros(), halfSize = zeros(), normal = {Molang.ZERO, Molang.ONE, Molang.ZERO};
    public Molang.Node radius = Molang.ZERO;
    public boolean surfaceOnly;             // restrict spawning to the surface
    public Direction direction = Direction.OUTWARDS;
    public Molang.Node[] customDirection = zeros();
    public boolean entityScale;
    /** Event names fired by lifetime. */
    public final List<String> emitterCreation = new ArrayList<>();
    public final List<String> emitterExpiration = new ArrayList<>();
    /** Timeline: time -> event names fired at that point of the emitter's life. */
    public final TreeMap<Double, List<String>> emitterTimeline = new TreeMap<>();

    /** {@code minecraft:particle_lifetime_expression}. */
    public Molang.Node maxAge = Molang.ZERO;
    public Molang.Node kill = Molang.ZERO;
    /** {@code minecraft:particle_motion_dynamic.linear_drag_coefficient}. */
    public Molang.Node drag = Molang.ZERO;

    /**
     * Set only when the component is a single value; any other JSON form leaves it at ZERO.
     */
    public Molang.Node speed = Molang.ZERO;               // scalar
    public Molang.Node[] particleUpdate = new Molang.Node[0], particleRender = new Molang.Node[0];

    /** STATIC when neither motion component is present. */
    public Motion motion = Motion.STATIC;
    /**
     * Read only when dynamic motion is chosen, and the relative position and direction only when
     * parametric motion is.
     */
    public Molang.Node[] acceleration = zeros();
    public Molang.Node[] parametricOffset = zeros(), parametricDirection = zeros();
    /** {@code rotation} of whichever motion component is present. */
    public Molang.Node parametricRotation;

    public Molang.Node startRotation = Molang.ZERO;
    public Molang.Node rotationRate = Molang.ZERO;
    public Molang.Node rotationAcceleration = Molang.ZERO;
    public Molang.Node rotationDrag = Molang.ZERO;

    public Molang.Node sizeX = Molang.ONE, sizeY = Molang.ONE;
    public Camera camera = Camera.ROTATE_XYZ;
    /**
     * Null unless the billboard direction mode is "custom".
     */
    public Molang.Node[] viewDirection;   // custom direction mode only
    /**
     * Kept at 0.01 when the mode is custom or when no threshold is given.
     */
    public double minSpeed = 0.01;                  // velocity threshold below which the facing holds

    /** Null unless the ribbon component is present. */
    public Ribbon ribbon;
    /** Blocks the billboard is pulled toward the camera, so it draws over what it sits in; 0 for none. */
    public double depthBias;

    public boolean flipbook, stretch, loop;
    public Molang.Node u = Molang.ZERO, v = Molang.ZERO;
    /**
     * With no flipbook or uv block these default to 128 texels, the same as the default texture
     * size, so the whole texture is used.
     */
    public Molang.Node uSize = Molang.constant(128), vSize = Molang.constant(128);   // texels
    public Molang.Node stepU = Molang.ZERO, stepV = Molang.ZERO;   // texels per frame
    public Molang.Node maxFrame = Molang.ZERO, fps = Molang.ZERO;
    public int textureWidth = 128, textureHeight = 128;

    /**
     * Null unless the tint color is an array or a hex string; a gradient leaves this null and
     * fills gradient instead.
     */
    public Molang.Node[] tint;    // solid {r,g,b,a}, 3 components implies a=1
    public Molang.Node gradientInput;
    /**
     * Null when there is no gradient or it has no stops, so either tint, gradient or neither is
     * set.
     */
    public TreeMap<Double, float[]> gradient;   // time -> rgba
    public boolean lighting;

    /**
     * True only when the collision block gives a collision_radius.
     */
    public boolean collides;
    /** Defaults to on when a collision radius is given. */
    public Molang.Node collisionEnabled = Molang.ZERO, collisionRadius = Molang.constant(0.1);
    /** Not coefficient_of_restitution: that is bounciness, below. */
    public Molang.Node collisionDrag = Molang.constant(10.0);
    public Molang.Node bounciness = Molang.ZERO;
    public boolean expireOnContact;
    public final List<String> particleCreation = new ArrayList<>();
    public final List<String> particleExpiration = new ArrayList<>();
    public final TreeMap<Double, List<String>> particleTimeline = new TreeMap<>();

    /**
     * Default three-component vector of ZERO nodes.
     */
    private static Molang.Node[] zeros() {
        return new Molang.Node[]{Molang.ZERO, Molang.ZERO, Molang.ZERO};
    }

    /**
     * Returns null for a null parent, a missing key or a value that is not an object, so chained
     * lookups on absent blocks quietly produce null.
     */
    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A numeric field that may be a literal or an expression. */
    private static Molang.Node node(JsonObject c, String k, Molang.Node def) {
        // Any primitive goes through its string form, so 1.5 and "1.5" parse the same; an array,
        // object or missing key gives the default.
        JsonElement e = c == null ? null : c.get(k);
        return e != null && e.isJsonPrimitive() ? Molang.parse(e.getAsString()) : def;
    }

    private static Molang.Node[] vec(JsonObject c, String k, Molang.Node[] def) {
        JsonElement e = c == null ? null : c.get(k);
        // Returns the default array itself when the key is missing; the result length follows the
        // JSON, so callers that index into it rely on the file.
        if (e == null || !e.isJsonArray()) return def;
        JsonArray a = e.getAsJsonArray();
        Molang.Node[] r = new Molang.Node[a.size()];
        for (int i = 0; i < r.length; i++) r[i] = Molang.parse(a.get(i).getAsString());
        return r;
    }

    private static Molang.Node[] expressions(JsonObject c, String k) {
        // A missing key gives an empty array. Statements split on ';' and blank pieces are
        // dropped, so "a=1;b=2;" yields two nodes.
        JsonElement e = c == null ? null : c.get(k);
        if (e == null) return new Molang.Node[0];
        List<Molang.Node> out = new ArrayList<>();
        for (String s : e.getAsString().split(";")) {
            if (!s.isBlank()) out.add(Molang.parse(s));
        }
        return out.toArray(Molang.Node[]::new);
    }

    private static void names(JsonObject c, String k, List<String> into) {
        // Accepts either one string or an array of strings and appends them in order.
        JsonElement e = c == null ? null : c.get(k);
        if (e == null) return;
        if (e.isJsonArray()) for (JsonElement n : e.getAsJsonArray()) into.add(n.getAsString());
        else into.add(e.getAsString());
    }

    /** Parse a {@code "timeline"} object's times and fired names. */
    private static void timeline(JsonObject e, TreeMap<Double, List<String>> into) {
        // Keys are parsed as numbers, so the TreeMap orders events by time; two keys with the same
        // value, such as "1" and "1.0", keep only the later one.
        JsonObject tl = obj(e, "timeline");
        if (tl == null) return;
        for (Map.Entry<String, JsonElement> slot : tl.entrySet()) {
            List<String> fired = new ArrayList<>();
            if (slot.getValue().isJsonArray())
                for (JsonElement n : slot.getValue().getAsJsonArray()) fired.add(n.getAsString());
            else fired.add(slot.getValue().getAsString());
            into.put(Double.parseDouble(slot.getKey()), fired);
        }
    }

    /** Strip a namespace prefix from an identifier. */
    static String plain(String identifier) {
        // Only the text before the first colon is removed, so "minecraft:spark" becomes "spark".
        int colon = identifier.indexOf(':');
        return colon < 0 ? identifier : identifier.substring(colon + 1);
    }

    /**
     * Read the file. Curves, events and every component's settings are parsed here.
     */
    public static ParticleDef read(JsonObject f) {
        // description, its identifier, basic_render_parameters and texture are required; the other
        // sections are optional.
        ParticleDef p = new ParticleDef();
        JsonObject desc = f.getAsJsonObject("description");
        p.id = plain(desc.get("identifier").getAsString());

        JsonObject brp = desc.getAsJsonObject("basic_render_parameters");
        String mat = brp.has("material") ? brp.get("material").getAsString() : "";
        p.additive = mat.equals("particles_add");
        p.opaque = mat.equals("particles_alpha");
        // For "textures/particles/spark.png": the suffix is dropped, then "particles/" and then
        // "textures/" are removed, which gives the location irochibattle:fx/spark.
        String tex = brp.get("texture").getAsString();
        if (tex.endsWith(".png")) tex = tex.substring(0, tex.length() - 4);
        p.texture = ResourceLocation.fromNamespaceAndPath("irochibattle", "fx/"
                + plain(tex.replace("particles/", "").replace("textures/", "")));

        // An empty object replaces a missing components section, so later direct c.get and c.has
        // calls need no null check.
        JsonObject c = f.has("components") ? f.getAsJsonObject("components") : new JsonObject();

        JsonObject curves = obj(f, "curves");
        if (curves != null) for (Map.Entry<String, JsonElement> slot : curves.entrySet()) {
            JsonObject e = slot.getValue().getAsJsonObject();
            Curve cv = new Curve();
            cv.name = slot.getKey().substring(slot.getKey().indexOf('.') + 1).toLowerCase(Locale.ROOT);
            cv.type = e.get("type").getAsString();
            cv.input = node(e, "input", Molang.ZERO);
            cv.range = node(e, "horizontal_range", Molang.ONE);
            // Chain nodes are an object of time → {value, slope}; the other types take a plain
            // array of numbers.
            if (cv.type.equals("bezier_chain")) {
                cv.chain = new TreeMap<>();
                for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject("nodes").entrySet()) {
                    JsonObject k = kv.getValue().getAsJsonObject();
                    cv.chain.put(Double.parseDouble(kv.getKey()),
                            new double[]{ k.get("value").getAsDouble(), k.get("slope").getAsDouble() });
                }
                if (cv.chain.isEmpty()) continue;
            } else {
                JsonArray n = e.getAsJsonArray("nodes");
                cv.nodes = new double[n.size()];
                for (int i = 0; i < cv.nodes.length; i++) cv.nodes[i] = n.get(i).getAsDouble();
                // Linear needs two nodes and the other types need four; shorter curves are
                // skipped, like an empty chain.
                if (cv.nodes.length < (cv.type.equals("linear") ? 2 : 4)) continue;
            }
            p.curves.add(cv);
        }

        JsonObject events = obj(f, "events");
        if (events != null) for (Map.Entry<String, JsonElement> ev : events.entrySet()) {
            JsonObject e = ev.getValue().getAsJsonObject();
            JsonObject pe = obj(e, "particle_effect"), se = obj(e, "sound_effect");
            // A later event with the same name replaces an earlier one in the map.
            p.events.put(ev.getKey(), new Event(
                    pe == null ? null : plain(pe.get("effect").getAsString()),
                    pe == null ? null : pe.get("type").getAsString(),
                    node(pe, "pre_effect_expression", null),
                    se == null ? null : plain(se.get("event_name").getAsString()),
                    node(e, "expression", null)));
        }

        JsonObject ei = obj(c, "minecraft:emitter_initialization");
        p.emitterStart = expressions(ei, "creation_expression");
        p.emitterUpdate = expressions(ei, "per_update_expression");
        JsonObject pi = obj(c, "minecraft:particle_initialization");
        p.particleUpdate = expressions(pi, "per_update_expression");
        p.particleRender = expressions(pi, "per_render_expression");

        // An instant rate wins when both rate components are present. With neither, the emitter
        // becomes an instant burst of zero particles.
        JsonObject instant = obj(c, "minecraft:emitter_rate_instant");
        JsonObject steady = obj(c, "minecraft:emitter_rate_steady");
        if (instant != null) {
            p.instant = true;
            p.rateAmount = node(instant, "num_particles", Molang.ONE);
        } else if (steady != null) {
            p.rateAmount = node(steady, "spawn_rate", Molang.ONE);
            p.rateMax = node(steady, "max_particles", Molang.ONE);
        } else { p.instant = true; p.rateAmount = Molang.ZERO; } // no rate component: emit nothing

        JsonObject once = obj(c, "minecraft:emitter_lifetime_once");
        JsonObject looping = obj(c, "minecraft:emitter_lifetime_looping");
        JsonObject expr = obj(c, "minecraft:emitter_lifetime_expression");
        // Order of precedence is once, then looping, then expression. A missing active_time inside
        // a present block becomes ZERO, while an absent lifetime component keeps the field default
        // of ONE with lifetime ONCE.
        if (once != null) p.activeTime = node(once, "active_time", Molang.ZERO);
        else if (looping != null) {
            p.lifetime = Lifetime.LOOPING;
            p.activeTime = node(looping, "active_time", Molang.ZERO);
            p.sleepTime = node(looping, "sleep_time", Molang.ZERO);
        } else if (expr != null) {
            p.lifetime = Lifetime.EXPRESSION;
            p.activation = node(expr, "activation_expression", Molang.ZERO);
            p.expiration = node(expr, "expiration_expression", Molang.ZERO);
        }

        // The first shape found in this order wins; a point shape leaves the POINT default but
        // still reads offset and the other keys below.
        JsonObject shape = obj(c, "minecraft:emitter_shape_point");
        if (shape == null && (shape = obj(c, "minecraft:emitter_shape_sphere")) != null) p.shape = Shape.SPHERE;
        if (shape == null && (shape = obj(c, "minecraft:emitter_shape_disc")) != null) p.shape = Shape.DISC;
        if (shape == null && (shape = obj(c, "minecraft:emitter_shape_box")) != null) p.shape = Shape.BOX;
        if (shape == null && (shape = obj(c, "minecraft:emitter_shape_entity_aabb")) != null) p.shape = Shape.ENTITY_BOX;
        if (shape != null) {
            p.offset = vec(shape, "offset", p.offset);
            // radius falls back to ZERO even when a point shape has no radius key; the vector keys
            // keep their current defaults.
            p.radius = node(shape, "radius", Molang.ZERO);
            p.halfSize = vec(shape, "half_dimensions", p.halfSize);
            p.surfaceOnly = shape.has("surface_only") && shape.get("surface_only").getAsBoolean();
            JsonElement n = shape.get("plane_normal");
            if (n != null && n.isJsonArray()) p.normal = vec(shape, "plane_normal", p.normal);
            else if (n != null) p.normal = switch (n.getAsString()) {
                case "x" -> new Molang.Node[]{Molang.ONE, Molang.ZERO, Molang.ZERO};
                case "y" -> new Molang.Node[]{Molang.ZERO, Molang.ONE, Molang.ZERO};
                default -> new Molang.Node[]{Molang.ZERO, Molang.ZERO, Molang.ONE};
            };
            // An array direction makes it CUSTOM, and any string other than "outwards" selects
            // INWARDS.
            JsonElement dir = shape.get("direction");
            if (dir != null && dir.isJsonArray()) { p.direction = Direction.CUSTOM; p.customDirection = vec(shape, "direction", p.customDirection); }
            else if (dir != null && !dir.getAsString().equals("outwards")) p.direction = Direction.INWARDS;
        }

        JsonObject space = obj(c, "cobblemon:emitter_space");
        // Entity scaling is on only when the emitter-space component's scaling value equals
        // "entity", ignoring case.
        p.entityScale = space != null && space.has("scaling")
                && space.get("scaling").getAsString().equalsIgnoreCase("entity");

        JsonObject elc = obj(c, "minecraft:emitter_lifetime_events");
        names(elc, "creation_event", p.emitterCreation);
        names(elc, "expiration_event", p.emitterExpiration);
        timeline(elc, p.emitterTimeline);

        JsonObject life = obj(c, "minecraft:particle_lifetime_expression");
        p.maxAge = node(life, "max_lifetime", Molang.ZERO);
        p.kill = node(life, "expiration_expression", Molang.ZERO);

        JsonElement spd = c.get("minecraft:particle_initial_speed");
        if (spd != null && spd.isJsonPrimitive()) p.speed = Molang.parse(spd.getAsString());

        JsonObject dynamic = obj(c, "minecraft:particle_motion_dynamic");
        JsonObject parametric = obj(c, "minecraft:particle_motion_parametric");
        if (dynamic != null) {
            p.motion = Motion.DYNAMIC;
            p.acceleration = vec(dynamic, "linear_acceleration", p.acceleration);
            p.drag = node(dynamic, "linear_drag_coefficient", Molang.ZERO);
        } else if (parametric != null) {
            p.motion = Motion.PARAMETRIC;
            p.parametricOffset = vec(parametric, "relative_position", p.parametricOffset);
            p.parametricDirection = vec(parametric, "direction", p.parametricDirection);
        }
        // rotation is valid in either block; keep whichever the effect declares
        p.parametricRotation = node(dynamic != null ? dynamic : parametric, "rotation", null);

        JsonObject spin = obj(c, "minecraft:particle_initial_spin");
        p.startRotation = node(spin, "rotation", Molang.ZERO);
        p.rotationRate = node(spin, "rotation_rate", Molang.ZERO);
        // Rotation acceleration and drag are read only from a dynamic motion block.
        p.rotationAcceleration = node(dynamic, "rotation_acceleration", Molang.ZERO);
        p.rotationDrag = node(dynamic, "rotation_drag_coefficient", Molang.ZERO);

        JsonObject bb = obj(c, "minecraft:particle_appearance_billboard");
        if (bb != null) {
            Molang.Node[] sz = vec(bb, "size", null);
            // Size needs at least two entries; otherwise both axes stay at ONE.
            if (sz != null && sz.length > 1) { p.sizeX = sz[0]; p.sizeY = sz[1]; }
            JsonElement face = bb.get("facing_camera_mode");
            // A missing or non-string mode gives ROTATE_XYZ, while any unrecognised string falls
            // to EMITTER_YZ.
            p.camera = switch (face == null || !face.isJsonPrimitive() ? "rotate_xyz" : face.getAsString()) {
                case "rotate_xyz" -> Camera.ROTATE_XYZ;
                case "rotate_y" -> Camera.ROTATE_Y;
                case "lookat_xyz" -> Camera.LOOKAT_XYZ;
                case "lookat_y" -> Camera.LOOKAT_Y;
                case "lookat_direction" -> Camera.LOOKAT_DIRECTION;
                case "direction_x" -> Camera.DIRECTION_X;
                case "direction_y" -> Camera.DIRECTION_Y;
                case "direction_z" -> Camera.DIRECTION_Z;
                case "emitter_transform_xy" -> Camera.EMITTER_XY;
                case "emitter_transform_xz" -> Camera.EMITTER_XZ;
                default -> Camera.EMITTER_YZ;
            };
            JsonObject dir = obj(bb, "direction");
            // The speed threshold is read only when the direction mode is not custom.
            if (dir != null && dir.has("mode") && dir.get("mode").getAsString().equals("custom"))
                p.viewDirection = vec(dir, "custom_direction", null);
            else if (dir != null && dir.has("min_speed_threshold"))
                p.minSpeed = dir.get("min_speed_threshold").getAsDouble();
            if (bb.has("depth_bias")) p.depthBias = bb.get("depth_bias").getAsDouble();

            JsonObject uv = obj(bb, "uv");
            if (uv != null) {
                if (uv.has("texture_width")) p.textureWidth = uv.get("texture_width").getAsInt();
                if (uv.has("texture_height")) p.textureHeight = uv.get("texture_height").getAsInt();
                JsonObject flip = obj(uv, "flipbook");
                if (flip != null) {
                    p.flipbook = true;
                    Molang.Node[] base = vec(flip, "base_UV", null);
                    Molang.Node[] size = vec(flip, "size_UV", null);
                    Molang.Node[] step = vec(flip, "step_UV", null);
                    // The base, size and step arrays each need at least two entries, since only
                    // the first two are read.
                    if (base != null) { p.u = base[0]; p.v = base[1]; }
                    if (size != null) { p.uSize = size[0]; p.vSize = size[1]; }
                    if (step != null) { p.stepU = step[0]; p.stepV = step[1]; }
                    p.maxFrame = node(flip, "max_frame", Molang.ZERO);
                    p.fps = node(flip, "frames_per_second", Molang.ZERO);
                    // loop and stretch are read here only; with no flipbook both stay false.
                    p.loop = flip.has("loop") && flip.get("loop").getAsBoolean();
                    p.stretch = flip.has("stretch_to_lifetime") && flip.get("stretch_to_lifetime").getAsBoolean();
                } else {
                    Molang.Node[] base = vec(uv, "uv", null);
                    Molang.Node[] size = vec(uv, "uv_size", null);
                    if (base != null) { p.u = base[0]; p.v = base[1]; }
                    if (size != null) { p.uSize = size[0]; p.vSize = size[1]; }
                }
            }
        }

        JsonObject ap = obj(c, "minecraft:particle_appearance_tinting");
        JsonElement color = ap == null ? null : ap.get("color");
        if (color != null && color.isJsonObject()) {
            JsonObject cg = color.getAsJsonObject();
            p.gradientInput = node(cg, "interpolant", Molang.ZERO);
            p.gradient = new TreeMap<>();
            JsonElement g = cg.get("gradient");
            if (g != null && g.isJsonObject()) {
                for (Map.Entry<String, JsonElement> slot : g.getAsJsonObject().entrySet()) {
                    p.gradient.put(Double.parseDouble(slot.getKey()), hex(slot.getValue().getAsString()));
                }
            } else if (g != null && g.isJsonArray()) {
                JsonArray a = g.getAsJsonArray();
                for (int i = 0; i < a.size(); i++) {
                    // Array stops are spaced evenly over [0,1]: three colors sit at 0, 0.5 and 1,
                    // and a single color sits at 0 to avoid dividing by zero.
                    p.gradient.put(a.size() == 1 ? 0.0 : (double) i / (a.size() - 1), hex(a.get(i).getAsString()));
                }
            }
            if (p.gradient.isEmpty()) p.gradient = null;
        } else if (color != null && color.isJsonArray()) {
            Molang.Node[] t = vec(ap, "color", null);
            // A three-entry color gets alpha ONE; fewer than three entries would fail on the index
            // reads.
            p.tint = new Molang.Node[]{t[0], t[1], t[2], t.length > 3 ? t[3] : Molang.ONE};
        } else if (color != null && color.isJsonPrimitive()) {
            float[] rgba = hex(color.getAsString());
            p.tint = new Molang.Node[]{Molang.constant(rgba[0]), Molang.constant(rgba[1]),
                    Molang.constant(rgba[2]), Molang.constant(rgba[3])};
        }

        JsonObject rb = obj(c, "irochibattle:particle_appearance_ribbon");
        if (rb != null) {
            Ribbon r = p.ribbon = new Ribbon();
            if (rb.has("points")) r.points = Math.max(2, rb.get("points").getAsInt());
            r.position = vec(rb, "position", r.position);
            r.center = vec(rb, "center", r.center);
            r.width = node(rb, "width", r.width);
            r.alpha = node(rb, "alpha", r.alpha);
            r.backAlpha = node(rb, "back_alpha", r.backAlpha);
            r.scaled = rb.has("scaled") && rb.get("scaled").getAsBoolean();
            // "front" and "back" pick one side; anything else draws both.
            String side = rb.has("side") ? rb.get("side").getAsString() : "both";
            r.side = side.equals("front") ? 1 : side.equals("back") ? 2 : 0;
        }

        // Lighting is on whenever the component is present, whatever it contains.
        p.lighting = c.has("minecraft:particle_appearance_lighting");

        JsonObject col = obj(c, "minecraft:particle_motion_collision");
        if (col != null) {
            p.collides = col.has("collision_radius");
            p.collisionRadius = node(col, "collision_radius", p.collisionRadius);
            // Collision defaults to enabled exactly when a radius was given, and an explicit
            // enabled expression overrides that.
            p.collisionEnabled = node(col, "enabled", p.collides ? Molang.ONE : Molang.ZERO);
            p.collisionDrag = node(col, "collision_drag", p.collisionDrag);
            p.bounciness = node(col, "coefficient_of_restitution", Molang.ZERO);
            p.expireOnContact = col.has("expire_on_contact") && col.get("expire_on_contact").getAsBoolean();
        }

        JsonObject ple = obj(c, "minecraft:particle_lifetime_events");
        names(ple, "creation_event", p.particleCreation);
        names(ple, "expiration_event", p.particleExpiration);
        timeline(ple, p.particleTimeline);

        return p;
    }

    /** {@code #RRGGBB} or {@code #AARRGGBB} -> {r,g,b,a}. */
    private static float[] hex(String s) {
        // A six-digit value gets an opaque "ff" alpha prefix. Bytes are read as alpha, red, green,
        // blue and then reordered to {r,g,b,a}, so "#ff8000" gives {1, 0.502, 0, 1}.
        String h = s.replace("#", "");
        if (h.length() == 6) h = "ff" + h;
        return new float[]{
                Integer.parseInt(h.substring(2, 4), 16) / 255f,
                Integer.parseInt(h.substring(4, 6), 16) / 255f,
                Integer.parseInt(h.substring(6, 8), 16) / 255f,
                Integer.parseInt(h.substring(0, 2), 16) / 255f};
    }
}
