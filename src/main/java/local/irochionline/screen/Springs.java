package local.irochionline.screen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/** One spring per animated value, advanced in real time at frame rate.
 *  Every value carries its own position and velocity, so retargeting
 *  mid-flight just changes the destination.
 *
 *  The spring is asymptotic; anything that needs an exact value reads with
 *  {@link #settled()} / {@link #peek} first instead of trusting the animation. */
public final class Springs {
    public record Feel(float hz, float damping) {}

    public static final Feel BUBBLE = new Feel(2.6f, 0.40f);
    public static final Feel BUBBLE_BACK = new Feel(2.8f, 0.55f);
    public static final Feel COLUMN = new Feel(2.3f, 0.52f);
    public static final Feel ENTER = new Feel(3.0f, 0.62f);
    public static final Feel HOVER = new Feel(3.4f, 0.45f);
    public static final Feel PRESS = new Feel(7.5f, 0.78f);
    public static final Feel RELEASE = new Feel(4.4f, 0.40f);
    public static final Feel GLOW = new Feel(6.0f, 1.00f);
    public static final Feel FILL = new Feel(2.2f, 0.55f);

    private static final long UNSEEN = 250_000_000L;
    private static final float STEP = 1 / 480f;
    private static final class State { float value, velocity, target; long stepped, seen; }

    /** Whether animations run. True by default. */
    public static volatile boolean motion = true;

    /** The choice is persisted in the config directory. */
    private static final Path FILE = FMLPaths.CONFIGDIR.get()
            .resolve("irochi-online").resolve("motion.json");
    private static boolean loaded;

    public static boolean motion() {
        if (!loaded) {
            loaded = true;
            try {
                if (Files.isRegularFile(FILE)) {
                    JsonObject saved = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
                    if (saved.has("motion")) motion = saved.get("motion").getAsBoolean();
                }
            } catch (Exception ignored) { motion = true; }
        }
        return motion;
    }

    public static void motion(boolean value) {
        loaded = true;
        motion = value;
        try {
            JsonObject saved = new JsonObject();
            saved.addProperty("motion", value);
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, saved.toString());
        } catch (Exception ignored) {}
    }

    private final Map<String, State> states = new HashMap<>();
    private String page = ""; private long pageAt;
    /** No column is pressed. */
    public static final int NONE = Integer.MIN_VALUE;
    private int pressed = NONE;
    private String tab = ""; private long tabAt;

    /** When the current page was entered, back-dated on a page change so a later
     *  {@link #tab} call on the same frame resolves to the same instant. */
    public long page(String title, long now) {
        if (!title.equals(page)) { page = title; pageAt = now - 30_000_000L; }
        return pageAt;
    }

    /** Entrance time per key, reset whenever the id shown under that key changes. */
    private final Map<String, String> clockIds = new HashMap<>();
    private final Map<String, Long> clockAt = new HashMap<>();

    public long clock(String title, String id, long now) {
        if (!id.equals(clockIds.get(title))) {
            clockIds.put(title, id);
            clockAt.put(title, now - 30_000_000L);
        }
        return clockAt.get(title);
    }

    public long tab(String file, long now) {
        if (!file.equals(tab)) { tab = file; tabAt = now - 30_000_000L; }
        return tabAt;
    }

    public void press(int column) { pressed = column; }
    public void release() { pressed = NONE; }
    public int pressed() { return pressed; }

    /** Current value of {@code key}, imprinting it at rest if unseen or stale. */
    public float to(String key, float target, Feel feel) { return to(key, target, target, feel); }

    /** {@code goal} is where it should be; {@code rest} is where it starts when first imprinted. */
    public float to(String key, float rest, float goal, Feel feel) {
        long now = System.nanoTime();
        State state = states.get(key);
        if (state == null || now - state.seen > UNSEEN) {
            if (state == null && states.size() >= 512) forget(now);
            if (state == null) { state = new State(); states.put(key, state); }
            state.value = rest; state.velocity = 0f; state.stepped = now;
        }
        state.seen = now;
        state.target = goal;
        if (!motion()) { state.value = goal; state.velocity = 0f; state.stepped = now; return goal; }
        step(state, now, feel);
        return state.value;
    }

    public float peek(String key, float fallback) {
        State state = states.get(key);
        return state != null && System.nanoTime() - state.seen <= UNSEEN ? state.value : fallback;
    }

    public float velocity(String key) {
        State state = states.get(key);
        return state != null && System.nanoTime() - state.seen <= UNSEEN ? state.velocity : 0f;
    }

    public boolean settled() {
        long now = System.nanoTime();
        for (State state : states.values()) {
            if (now - state.seen <= UNSEEN && (state.value != state.target || state.velocity != 0f)) return false;
        }
        return true;
    }

    private void forget(long now) {
        states.values().removeIf(state -> now - state.seen > UNSEEN * 4);
    }

    private static void step(State state, long now, Feel feel) {
        float elapsed = Math.min(0.05f, Math.max(0, now - state.stepped) / 1_000_000_000f);
        state.stepped = now;
        if (state.value == state.target && state.velocity == 0f) return;
        float omega = (float) (Math.PI * 2 * feel.hz());
        float stiff = omega * omega, drag = 2 * feel.damping() * omega;
        int slices = (int) Math.ceil(elapsed / STEP);
        float dt = slices == 0 ? 0 : elapsed / slices;
        for (int i = 0; i < slices; i++) {
            float accel = -stiff * (state.value - state.target) - drag * state.velocity;
            state.velocity += accel * dt;
            state.value += state.velocity * dt;
        }
        if (Math.abs(state.value - state.target) < 0.0001f && Math.abs(state.velocity) < 0.001f) {
            state.value = state.target; state.velocity = 0f;
        }
    }

    /** Closed-form step response of the same spring after {@code elapsed} seconds. */
    public static float step(float elapsed, Feel feel) {
        if (elapsed <= 0) return 0;
        if (!motion()) return 1;
        double omega = Math.PI * 2 * feel.hz(), damping = feel.damping();
        if (damping >= 1) return (float) (1 - Math.exp(-omega * elapsed) * (1 + omega * elapsed));
        double damped = omega * Math.sqrt(1 - damping * damping);
        return (float) (1 - Math.exp(-damping * omega * elapsed) * (Math.cos(damped * elapsed) + damping * omega / damped * Math.sin(damped * elapsed)));
    }

    public static float settleTime(Feel feel) { return (float) (Math.log(1000) / (Math.min(1, feel.damping()) * 2 * Math.PI * feel.hz())); }
}
