/*
 * Plays a skill's effect timeline, read from a JSON bundle of action names mapped to objects that
 * hold a "timeline" keyframe array. start loads and caches the bundle, then builds an instance
 * around that action's array. Each tick takes one tick's worth of time off the pending wait and
 * runs keyframes until a delay is owed again. Nested "sequence" keyframes are pushed as frames
 * with their own cursors and popped when exhausted, so tick reports false once every frame is
 * done. skip runs ticks in quiet mode, where cosmetic keyframes contribute only their delay, and
 * effects go out through Fx, ScreenFx and Visuals.
 */
package local.irochibattle.client.fx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import local.irochibattle.IrochiBattle;
import local.irochibattle.client.Visuals;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.Entity;

/** 기술 연출 타임라인을 키프레임 단위로 재생한다 */
public final class Timeline {
    /**
     * Captures the quoted name in a q.sound call found inside an expression string; PARTICLE
     * captures the effect name and the locator of a q.particle call.
     */
    private static final Pattern SOUND = Pattern.compile("q\\.sound\\(\\s*'([^']+)'\\s*\\)");
    private static final Pattern PARTICLE = Pattern.compile("q\\.particle\\(\\s*'([^']+)'\\s*,\\s*'([^']+)'\\s*\\)");

    /**
     * The cursor is a one-element array so it can advance in place while the frame stays on the
     * stack, since record components are final.
     */
    private record Frame(JsonArray keyframes, int[] at) {}

    /**
     * Shared by every timeline: loaded lazily by the first start and reset to null by clearCache
     * so the next start reads it again.
     */
    private static JsonObject effects;

    /** 연출 묶음을 다음에 다시 읽게 한다 */
    public static void clearCache() {
        effects = null;
    }

    /**
     * The top frame is the one currently being played; the constructor pushes the root array.
     */
    private final Deque<Frame> stack = new ArrayDeque<>();
    private final Entity user;
    private final Entity target;
    private final String type;
    /**
     * Length of the real animation in ticks; the first played animation keyframe consumes it and
     * sets it to -1.
     */
    private int motionTicks;
    /**
     * Seconds still owed before the next keyframe may run.
     */
    private double wait;
    /** 앞 단계를 감는 동안 — 파티클·소리·화면 연출을 내지 않는다 */
    private boolean quiet;
    /** 화면 연출은 내 클라이언트에서만 재생한다 */
    private final boolean mine;

    private Timeline(JsonArray keyframes, Entity user, Entity target, String type, int motionTicks, boolean mine) {
        this.user = user;
        this.target = target;
        this.type = type;
        this.motionTicks = motionTicks;
        this.mine = mine;
        stack.push(new Frame(keyframes, new int[]{0}));
    }

    /** 해당 기술의 타임라인 — 없으면 null */
    public static Timeline start(String actionName, Entity user, Entity target, String type, int motionTicks) {
        return start(actionName, user, target, type, motionTicks, true);
    }

    /**
     * A null or empty type becomes "normal". Returns null when the action has no entry or its
     * entry has no "timeline".
     */
    public static Timeline start(String actionName, Entity user, Entity target, String type, int motionTicks, boolean mine) {
        if (effects == null) {
            effects = load();
        }
        JsonElement entry = effects.get(actionName);
        if (entry == null || !entry.getAsJsonObject().has("timeline")) {
            return null;
        }
        return new Timeline(entry.getAsJsonObject().getAsJsonArray("timeline"), user, target, type == null || type.isEmpty() ? "normal" : type, motionTicks, mine);
    }

    /**
     * A missing resource or a parse failure yields an empty object, so every start returns null
     * until clearCache forces another read.
     */
    private static JsonObject load() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("irochibattle", "battlefx/fx/effects.json");
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(id);
        if (resource.isEmpty()) {
            return new JsonObject();
        }
        try (Reader reader = resource.get().openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception exception) {
            IrochiBattle.LOGGER.error("기술 연출 묶음 {} 을(를) 읽지 못했습니다", id, exception);
            return new JsonObject();
        }
    }

    /** 조용히 감는다 */
    public boolean skip(int ticks) {
        // Stops early once the timeline ends and clears quiet afterwards; returns false if it
        // ended during the skipped ticks.
        quiet = true;
        boolean alive = true;
        for (int i = 0; i < ticks && alive; i++) {
            alive = tick();
        }
        quiet = false;
        return alive;
    }

    public boolean tick() {
        // 0.05 s is one tick at 20 ticks per second.
        wait -= 0.05;
        int guard = 0;
        // Keyframes keep running in the same tick while nothing is owed, so zero-delay steps fire
        // together; the epsilon absorbs rounding, e.g. a 0.1 delay gives 0.05 then about 0 and
        // runs on the second tick. The guard caps one tick at 200 iterations, carrying the rest
        // into the next tick.
        while (wait <= 1.0E-6 && !stack.isEmpty() && guard++ < 200) {
            Frame frame = stack.peek();
            // An exhausted frame is popped so play resumes at the parent frame's next keyframe.
            if (frame.at[0] >= frame.keyframes.size()) {
                stack.pop();
                continue;
            }
            // The cursor advances before running, so a keyframe that throws is never retried.
            JsonElement element = frame.keyframes.get(frame.at[0]++);
            if (!element.isJsonObject()) {
                continue;
            }
            // A failing keyframe is logged and skipped instead of stopping the whole timeline.
            try {
                run(element.getAsJsonObject());
            } catch (RuntimeException error) {
                IrochiBattle.LOGGER.warn("기술 연출 키프레임을 실행하지 못했습니다: {}", error.toString());
            }
        }
        return !stack.isEmpty();
    }

    /** delay·pause를 가진 키프레임의 지연을 MoLang식째 읽는다 */
    private static double seconds(JsonObject step, String key) {
        // Missing or non-primitive values count as no delay; numbers are read directly, and other
        // strings are evaluated as Molang with an empty scope.
        JsonElement value = step.get(key);
        if (value == null || !value.isJsonPrimitive()) {
            return 0;
        }
        try {
            return value.getAsDouble();
        } catch (NumberFormatException notNumber) {
            return Molang.parse(value.getAsString()).eval(new Molang.Scope(null));
        }
    }

    private void run(JsonObject step) {
        // A keyframe without a type matches no case and does nothing, adding no wait.
        String kind = step.has("type") ? step.get("type").getAsString() : "";
        // While quiet, cosmetic kinds only add their delay so timing matches normal play; pause,
        // sequence, body_path and animation still run.
        if (quiet && (kind.equals("entity_particles") || kind.equals("entity_sound")
                || kind.equals("entity_molang") || kind.startsWith("screen_"))) {
            wait += seconds(step, "delay");
            return;
        }
        switch (kind) {
            case "pause" -> wait += seconds(step, "pause");
            // The condition is tested with the user as actor; the pushed frame's keyframes run
            // next within the same tick loop.
            case "sequence" -> {
                if (step.has("keyframes") && (!step.has("condition")
                        || test(step.get("condition").getAsString(), user, true))) {
                    stack.push(new Frame(step.getAsJsonArray("keyframes"), new int[]{0}));
                }
            }
            case "entity_particles" -> {
                String effect = name(step.get("effect"), '_');
                List<String> from = strings(step, "locators");
                // Origin locators fall back from "locators" to "locator" and finally to "target".
                if (from.isEmpty() && step.has("locator")) {
                    from = List.of(step.get("locator").getAsString());
                }
                if (from.isEmpty()) {
                    from = List.of("target");
                }
                // With target locators the effect is aimed at the other actor, user when the
                // carrier is the target and target otherwise; the step is skipped when there is no
                // target.
                List<String> to = step.has("targetLocators") ? strings(step, "targetLocators") : null;
                if (to == null || target != null) {
                    for (Entity carrier : matching(step)) {
                        Fx.spawn(effect, carrier, from,
                                to == null ? null : carrier == target ? user : target, to, user);
                    }
                }
                wait += seconds(step, "delay");
            }
            case "entity_sound" -> {
                String sound = name(step.get("sound"), '.');
                for (Entity entity : matching(step)) {
                    // Sound plays at the entity's mid-height.
                    Fx.sound(sound, entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ());
                }
                wait += seconds(step, "delay");
            }
            case "entity_molang" -> {
                // The expressions are not evaluated: only q.sound and q.particle calls found by
                // the patterns are played on each matching entity, and anything else in them is
                // ignored.
                List<Entity> hosts = matching(step);
                for (String expression : strings(step, "expressions")) {
                    var sounds = SOUND.matcher(expression);
                    while (sounds.find()) {
                        for (Entity host : hosts) {
                            Fx.sound(sounds.group(1), host.getX(), host.getY() + host.getBbHeight() / 2, host.getZ());
                        }
                    }
                    var particles = PARTICLE.matcher(expression);
                    while (particles.find()) {
                        for (Entity host : hosts) {
                            Fx.spawn(particles.group(1), host, List.of(particles.group(2)), null, null, user);
                        }
                    }
                }
                wait += seconds(step, "delay");
            }
            case "body_path" -> {
                // With who "target" the target owns the path and the user is the other actor;
                // otherwise the user owns it.
                boolean targetOwn = step.has("who") && step.get("who").getAsString().equals("target");
                Entity owner = targetOwn ? target : user;
                Entity other = targetOwn ? user : target;
                if (owner != null && step.has("keys")) {
                    JsonArray keys = step.getAsJsonArray("keys");
                    // Each row holds the time in ticks, t seconds times 20 (e.g. 0.5 gives 10),
                    // followed by ten values defaulting to 0 except size at 1.
                    float[][] rows = new float[keys.size()][];
                    for (int i = 0; i < keys.size(); i++) {
                        JsonObject k = keys.get(i).getAsJsonObject();
                        rows[i] = new float[] {
                                (float) (number(k, "t", 0) * 20.0),
                                number(k, "along", 0), number(k, "up", 0), number(k, "side", 0),
                                number(k, "lean", 0), number(k, "turn", 0), number(k, "size", 1),
                                number(k, "line", 0), number(k, "rise", 0), number(k, "near", 0),
                                number(k, "go", 0)
                        };
                    }
                    // rest is converted to ticks and is -1 when absent, as is the other id when
                    // there is no other actor.
                    float rest = step.has("rest") ? step.get("rest").getAsFloat() * 20f : -1;
                    Visuals.path(owner.getId(), other == null ? -1 : other.getId(), rows, rest);
                }
            }
            case "animation" -> {
                boolean played = !step.has("entityCondition")
                        || test(step.get("entityCondition").getAsString(), user, true);
                // The first played animation waits the motion's length instead of its delay, e.g.
                // 30 ticks gives 1.5 s; later ones fall back to delay.
                if (played && motionTicks >= 0) {
                    // 실제 동작 재생 중에는 delay를 쓰지 않고, 동작과 같은 시간만큼 둔다
                    wait += motionTicks / 20.0;
                    motionTicks = -1;
                } else {
                    wait += seconds(step, "delay");
                }
            }
            // Molang keyframes only contribute their delay here.
            case "molang" -> {
                wait += seconds(step, "delay");
            }
            // Screen effects play only on this client's own timeline, but the delay applies either
            // way so timing stays the same.
            case "screen_flash" -> {
                if (mine) ScreenFx.flash(color(step), number(step, "alpha", 1),
                        number(step, "in", 0), number(step, "hold", 0), number(step, "out", 0.3f));
                wait += seconds(step, "delay");
            }
            case "screen_shake" -> {
                if (mine) ScreenFx.shake(number(step, "strength", 1.5f),
                        number(step, "in", 0), number(step, "hold", 0.05f), number(step, "out", 0.3f));
                wait += seconds(step, "delay");
            }
            case "screen_ripple" -> {
                // A ripple also needs a user to anchor it.
                if (mine && user != null) ScreenFx.ripple(user, target,
                        number(step, "up_w", 0.8f), number(step, "up", 1), number(step, "ahead_w", 0.8f),
                        number(step, "radius_w", 1.2f), number(step, "strength", 1),
                        number(step, "in", 0.4f), number(step, "hold", 1), number(step, "out", 0.5f));
                wait += seconds(step, "delay");
            }
            case "screen_dim" -> {
                if (mine) ScreenFx.dim(color(step), number(step, "sky", 0.8f),
                        number(step, "world", 0.3f), number(step, "in", 0.2f),
                        number(step, "hold", 1), number(step, "out", 0.4f));
                wait += seconds(step, "delay");
            }
            case "screen_overlay" -> {
                if (mine && step.has("texture")) {
                    // The first and last zoom entries give the start and end zoom, both 1 without
                    // the array.
                    JsonArray zoom = step.has("zoom") ? step.getAsJsonArray("zoom") : null;
                    ScreenFx.overlay(ResourceLocation.parse(step.get("texture").getAsString()),
                            color(step), number(step, "alpha", 1),
                            number(step, "in", 0.2f), number(step, "hold", 1),
                            number(step, "out", 0.3f), number(step, "spin", 0),
                            zoom == null ? 1 : zoom.get(0).getAsFloat(),
                            zoom == null ? 1 : zoom.get(zoom.size() - 1).getAsFloat(),
                            step.has("additive") && step.get("additive").getAsBoolean());
                }
                wait += seconds(step, "delay");
            }
        }
    }

    private String name(JsonElement value, char paths) {
        if (value == null) return "";
        String raw = value.getAsString();
        // q.move.type 식만 기술 타입으로 바꾼다
        if (raw.contains("q.move.type")) {
            // Example: "'fx_' + q.move.type" with type "fire" loses its quotes, plus signs and
            // spaces, giving "fx_q.move.type" and then "fx_fire".
            raw = raw.replace("'", "").replace("+", "").replace(" ", "").replace("q.move.type", type);
        }
        return ParticleDef.plain(raw);
    }

    /** "#RRGGBB"를 RGB로 — 없거나 못 읽으면 흰색 */
    private static int color(JsonObject step) {
        // Longer strings keep their last six digits, so "#80FF0000" gives 0xFF0000; shorter ones
        // are parsed as they stand, so "FFF" gives 0xFFF.
        if (!step.has("color")) return 0xFFFFFF;
        String hex = step.get("color").getAsString().replace("#", "");
        try {
            return Integer.parseInt(hex.length() > 6 ? hex.substring(hex.length() - 6) : hex, 16);
        } catch (NumberFormatException ignored) {
            return 0xFFFFFF;
        }
    }

    /**
     * A missing key gives the fallback; a non-numeric value throws, which tick catches and logs.
     */
    private static float number(JsonObject step, String key, float fallback) {
        return step.has(key) ? step.get(key).getAsFloat() : fallback;
    }

    /**
     * Accepts a single value or an array and always returns a new mutable list, empty when the key
     * is absent.
     */
    private static List<String> strings(JsonObject step, String key) {
        List<String> out = new ArrayList<>();
        JsonElement value = step.get(key);
        if (value == null) return out;
        if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) out.add(element.getAsString());
        } else {
            out.add(value.getAsString());
        }
        return out;
    }

    /** entityCondition 단서에 맞는 배우들 */
    private List<Entity> matching(JsonObject step) {
        // Without a condition only the user matches; the target is tested as non-user and skipped
        // when it is removed or the same entity as the user.
        String condition = step.has("entityCondition") ? step.get("entityCondition").getAsString() : "q.entity.is_user";
        List<Entity> out = new ArrayList<>(2);
        if (user != null && !user.isRemoved() && test(condition, user, true)) out.add(user);
        if (target != null && target != user && !target.isRemoved() && test(condition, target, false)) out.add(target);
        return out;
    }

    /**
     * The query stubs return fixed answers: is_user follows the flag, hurt and damage_category are
     * always 1, on_ground reads the entity (null counts as grounded), and every other path is 0.
     * Any nonzero result passes.
     */
    private boolean test(String condition, Entity entity, boolean isUser) {
        Molang.Scope scope = new Molang.Scope(null);
        scope.query = (path, arguments, s) -> {
            return switch (path) {
                case "entity.is_user", "is_user" -> isUser ? 1 : 0;
                case "hurt" -> 1;
                case "entity.is_on_ground" -> entity == null || entity.onGround() ? 1 : 0;
                case "move.damage_category" -> 1;
                default -> 0;
            };
        };
        return Molang.parse(condition).eval(scope) != 0;
    }
}
