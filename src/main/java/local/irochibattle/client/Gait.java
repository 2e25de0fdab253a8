/*
 * Scales walking-animation playback to each client entity's measured horizontal speed. `tick` runs
 * once per entity tick. It updates a smoothed speed in per-entity state, then either retimes the
 * model's own walk animation or drives ground_walk/ground_run layers. `clock` and `loops` read
 * that state at render time with the partial tick. Stride lengths are measured on a background
 * executor by skinning the mesh at sampled times and following the lowest vertices. Results are
 * cached per animation or clip and per model. Until a measurement finishes, callers see
 * `Stride.NONE` and fall back to plain playback.
 */
package local.irochibattle.client;

import com.google.common.collect.MapMaker;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Bone;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Mesh;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Node;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Vertex;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.Animation;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.BoneWeight;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.NodeAnimation;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.QuaternionKey;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.VectorKey;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import local.irochibattle.IrochiBattle;

import net.minecraft.Util;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 걷기 동작의 재생 배속을 실제 이동 속도에 맞추는 장치입니다.
 *
 * 모델에 walk 동작이 있으면 그 보폭을 재서 재생 시간을 빠르게 돌립니다.
 * walk 가 없으면 ground_walk/ground_run 클립을 속도에 맞춰 재생하고
 * 둘 사이를 넘어갈 때는 섞어서 바꿉니다.
 */
public final class Gait {
    // 속도에 즉시 따라가지 않도록 완화하는 값입니다. 높을수록 빠르게 맞춥니다.
    private static final double SMOOTH = 0.3;
    // 걸음 길이를 찾을 때 나눌 자세 표본 수입니다. 많을수록 정확하지만 느립니다.
    private static final int SAMPLES = 48;
    // x 범위의 이 비율 안에 있는 정점을 접지로 봅니다.
    private static final float BAND = 0.02f;
    // 몸 크기의 이 비율보다 짧은 보폭은 버립니다.
    private static final double MIN_TRAVEL = 0.15;
    // 재생 배속 상한을 정할 때 애니메이션 한 바퀴 길이(초)에 곱하는 값입니다.
    private static final double MAX_CYCLES = 4;
    // 끊김이나 큰 이동으로 보고 속도 계산을 새로 시작할 기준입니다(블록/틱).
    private static final double JUMP = 8;
    // 이 속도(블록/틱)를 넘으면 움직이는 것으로 봅니다.
    private static final double MOVING = 0.02;
    // 이 비율까지는 기본 ground_walk, 그보다 빠르면 ground_run 을 씁니다.
    private static final double RUN_FROM = 3.0;
    // ground_run 중에는 이 비율 아래로 내려가야 ground_walk 로 돌아갑니다.
    private static final double WALK_BELOW = 2.0;
    // ground_walk/ground_run 재생 배속의 범위입니다.
    private static final float LOOP_MIN_RATE = 0.4f;
    private static final float LOOP_MAX_RATE = 4f;
    // ground_walk ↔ ground_run 을 부드럽게 넘길 틱 수입니다.
    private static final float LOOP_BLEND_TICKS = 6;

    // 틱당 몸좌표 진행 거리와 walk 재생 배속의 상한입니다.
    private record Stride(double perTick, float maxRate) { static final Stride NONE = new Stride(0, 1f); }

    // 엔티티 하나의 현재 걷기 애니메이션 상태입니다.
    private static final class Walk {
        // 마지막으로 처리한 틱.
        int tick = Integer.MIN_VALUE;
        // 마지막으로 확인한 위치.
        double x, z;
        // 부드럽게 맞춘 이동 속도(블록/틱).
        double speed;
        // walk 보정을 켠 상태인지 여부.
        boolean on;
        // 움직일수록 증가하는 보정된 걷기 시간입니다.
        float clock;
        // 실제 walk 재생에 넣을 배속입니다.
        float rate = 1;

        // ground_walk/ground_run.
        PoseLayers.Clip loop;
        /**
         * Tick position inside the loop clip, kept in [0, length) by the modulo in `loop`.
         * `loopRate` scales each tick delta, and `loopWeight` fades the whole layer in or out over
         * `LOOP_BLEND_TICKS`.
         */
        float loopClock;
        float loopRate = 1;
        float loopWeight;

        // 블렌드가 진행 중일 때만 존재합니다.
        PoseLayers.Clip last;
        /**
         * Clip being faded out during a walk/run switch, with its own clock and rate so it keeps
         * animating while `mix` climbs from 0 to 1. `mix` rests at 1 when no blend runs, which
         * gives the current clip full weight.
         */
        float lastClock;
        float lastRate = 1;
        float mix = 1;

        // walk 보정을 끕니다.
        void ownOff() { on = false; }

        // ground_walk 상태를 모두 초기화합니다.
        void loopOff() { last = null; loop = null; loopWeight = 0; mix = 1; }
    }

    /**
     * One render layer: the clip, its tick position including the partial tick, and its blend
     * weight.
     */
    public record Loop(PoseLayers.Clip clip, float tick, float weight) {}

    /**
     * Caps `delta` at 0.08: for example 0.05 stays 0.05 and 0.3 becomes 0.08.
     */
    public static float threshold(float delta) {
        return Math.min(delta, 0.08f);
    }

    /**
     * Stride cache for ground clips, keyed by clip and then by model. Guava weak keys compare by
     * identity and let an entry go once its key is unreferenced. Each value is a future, so each
     * pair is measured once.
     */
    private static final Map<PoseLayers.Clip, Map<ModelData, CompletableFuture<Stride>>> CLIP_STRIDES =
            new MapMaker().weakKeys().makeMap();

    /**
     * Per-entity gait state; weak keys let it go along with the entity.
     */
    private static final Map<AbstractClientEntity, Walk> WALKS = new MapMaker().weakKeys().makeMap();
    /**
     * Stride cache for a model's own walk animation, keyed by the `Animation` object and then by
     * model.
     */
    private static final Map<Animation, Map<ModelData, CompletableFuture<Stride>>> STRIDES =
            new MapMaker().weakKeys().makeMap();

    private Gait() {
    }

    /**
     * Call once per client tick. Returns whether the corrected walk clock should replace the
     * entity's tick count. A second call within the same tick returns the stored answer without
     * changing any state.
     */
    public static boolean tick(AbstractClientEntity entity) {
        Walk walk = WALKS.computeIfAbsent(entity, ignored -> new Walk());
        int ticks = entity.tickCount;
        int delta = ticks - walk.tick;
        if (delta == 0) return walk.on;
        double x = entity.getX();
        double z = entity.getZ();
        // Restarts on the first call, on a `tickCount` that went backwards, on a gap over 20
        // ticks, or on a move faster than `JUMP` blocks per tick (over 16 blocks after 2 ticks).
        // Speed and both modes are cleared, so a teleport never counts as a burst of speed.
        if (walk.tick == Integer.MIN_VALUE
                || delta < 0
                || delta > 20
                || Math.hypot(x - walk.x, z - walk.z) > JUMP * delta) {
            walk.x = x;
            walk.z = z;
            walk.speed = 0;
            walk.tick = ticks;
            walk.ownOff();
            walk.loopOff();
            return false;
        }

        // Exponential smoothing in blocks per tick. From speed 0, moving 0.2 blocks in one tick
        // gives 0 + (0.2 − 0) × 0.3 = 0.06, and repeated equal moves approach 0.2.
        walk.speed += (Math.hypot(x - walk.x, z - walk.z) / delta - walk.speed) * SMOOTH;
        walk.x = x;
        walk.z = z;
        walk.tick = ticks;

        // 모델에 walk 가 없으면 ground_walk/ground_run 클립으로 대신합니다.
        if (!ownWalk(entity)) {
            walk.ownOff();
            return loop(entity, walk, delta);
        }
        walk.loopOff();
        // Stride is measured only while `walk` is the playing animation. Otherwise `NONE` makes
        // `body` 0 and switches the correction off; it is also `NONE` until the background
        // measurement completes.
        Stride stride = "walk".equals(entity.getAnimation()) ? stride(entity) : Stride.NONE;
        // Converts body units per tick into blocks per tick using the entity's scale.
        double body = stride.perTick() * size(entity);
        if (body <= 0) {
            walk.ownOff();
            return false;
        }

        // 재생 배속은 원본(1)보다 느려지지 않고 maxRate 를 넘지 않습니다.
        float rate = (float) Math.min(stride.maxRate(), Math.max(1, walk.speed / body));
        // Advances by the rate chosen on the previous tick, so the clock integrates rate over time
        // rather than jumping when the rate changes. Once on, the correction stays on while `walk`
        // keeps playing and simply runs at rate 1 when the entity slows.
        if (walk.on) walk.clock += walk.rate * delta;
        else if (rate > 1) {
            // 원본 시계에서 끊김 없이 이어지도록 현재 틱에서 시작합니다.
            walk.on = true;
            walk.clock = ticks;
        }
        walk.rate = rate;
        return walk.on;
    }

    /**
     * Path for models without a walk animation. It picks a ground clip by speed, advances the
     * clocks and fades the layer, then returns whether a loop clip is active.
     */
    private static boolean loop(AbstractClientEntity entity, Walk walk, int delta) {
        PoseLayers.Clip walkClip = PoseLayers.find(entity, "ground_walk");
        if (walkClip == null) {
            walk.loopOff();
            return false;
        }

        PoseLayers.Clip runClip = PoseLayers.find(entity, "ground_run");
        boolean moving = walk.speed > MOVING;
        if (moving) {
            // Walk-clip stride in blocks per tick. While still measuring it is 0, which keeps the
            // entity on ground_walk at rate 1.
            double stride = clipStride(entity, walkClip);
            // Hysteresis: with a walk stride of 0.05, switching to run happens above 0.15 blocks
            // per tick (× `RUN_FROM`). Run is kept until speed drops below 0.10 (× `WALK_BELOW`),
            // so speeds in between don't flicker.
            PoseLayers.Clip target = runClip != null && stride > 0
                    && walk.speed > stride * (walk.loop == runClip ? WALK_BELOW : RUN_FROM) ? runClip : walkClip;
            if (target != walk.loop) {
                // A crossfade starts only if the old clip was visible. The new clip keeps the same
                // phase fraction, so tick 15 of a 30-tick walk maps to tick 10 of a 20-tick run.
                if (walk.loop != null && walk.loopWeight > 0) {
                    walk.last = walk.loop;
                    walk.lastClock = walk.loopClock;
                    walk.lastRate = walk.loopRate;
                    walk.mix = 0;
                    walk.loopClock = walk.loopClock / Math.max(1, walk.loop.lengthTicks()) * Math.max(1, target.lengthTicks());
                } else walk.loopClock = 0;
                walk.loop = target;
            }
            double targetStride = target == walkClip ? stride : clipStride(entity, target);
            // Speed divided by stride gives the playback rate, clamped to [0.4, 4]; for example
            // 0.12 / 0.05 = 2.4.
            walk.loopRate = targetStride > 0 ? (float) Mth.clamp(walk.speed / targetStride, LOOP_MIN_RATE, LOOP_MAX_RATE) : 1;
        }
        // While stopped, the clip keeps its last rate so that the fade-out still animates.
        if (walk.loop == null) return false;
        // Wraps at clip length. `Math.max(1, …)` keeps a zero-length clip from producing NaN
        // through a float modulo by 0.
        walk.loopClock = (walk.loopClock + walk.loopRate * delta) % Math.max(1, walk.loop.lengthTicks());
        if (walk.last != null) {
            walk.lastClock = (walk.lastClock + walk.lastRate * delta) % Math.max(1, walk.last.lengthTicks());
            // `mix` climbs by delta / 6 per call, so a crossfade lasts `LOOP_BLEND_TICKS` ticks,
            // after which the old clip is released.
            walk.mix = Math.min(1, walk.mix + delta / LOOP_BLEND_TICKS);
            if (walk.mix >= 1) walk.last = null;
        }
        // Layer weight rises while moving and falls while stopped, at 1/6 per tick either way. At
        // 0 all loop state is reset, so the next start begins at clock 0.
        walk.loopWeight = Mth.clamp(walk.loopWeight + (moving ? delta : -delta) / LOOP_BLEND_TICKS, 0, 1);
        if (walk.loopWeight <= 0) walk.loopOff();
        return walk.loop != null;
    }

    /**
     * Layers to blend this frame, interpolated by the partial tick, with the fading clip first.
     * The weights `loopWeight` × `mix` and `loopWeight` × (1 − `mix`) sum to `loopWeight`. Returns
     * an empty list when no loop is active.
     */
    public static List<Loop> loops(AbstractClientEntity entity, float partial) {
        Walk walk = WALKS.get(entity);
        if (walk == null || walk.loop == null || walk.loopWeight <= 0) return List.of();
        Loop current = new Loop(
                walk.loop,
                (walk.loopClock + walk.loopRate * partial) % Math.max(1, walk.loop.lengthTicks()),
                walk.loopWeight * walk.mix);
        if (walk.last == null) return List.of(current);
        return List.of(
                new Loop(
                        walk.last,
                        (walk.lastClock + walk.lastRate * partial) % Math.max(1, walk.last.lengthTicks()),
                        walk.loopWeight * (1 - walk.mix)),
                current);
    }

    /**
     * Inspects only the first model's scene. If that scene is not ready, `tick` takes the walk
     * path, where `stride` returns `NONE` and the correction stays off.
     */
    private static boolean ownWalk(AbstractClientEntity entity) {
        List<ModelData> models = entity.getModel();
        Scene scene = models == null || models.isEmpty() ? null : ModelWarmup.scene(models.get(0));
        // 아직 모델이 준비되지 않았으면 “walk가 있을 수 있음”으로 봅니다.
        return scene == null || scene.getAnimation("walk") != null;
    }

    /**
     * Stride of a clip in blocks per tick for the first model, starting an async measurement on
     * first use. Returns 0 until the measurement completes. Failures are logged and cached as
     * `NONE`, so they also give 0 and are not retried.
     */
    private static double clipStride(AbstractClientEntity entity, PoseLayers.Clip clip) {
        List<ModelData> models = entity.getModel();
        if (models == null || models.isEmpty()) return 0;
        ModelData model = models.get(0);
        Scene scene = ModelWarmup.scene(model);
        if (scene == null) return 0;
        return CLIP_STRIDES.computeIfAbsent(clip, ignored -> new MapMaker().weakKeys().makeMap())
                .computeIfAbsent(model, key -> CompletableFuture.supplyAsync(
                        () -> measure(key, scene, animation(scene, clip)), Util.backgroundExecutor())
                        .exceptionally(error -> {
                            IrochiBattle.LOGGER.warn("걷기 클립 보폭을 재지 못했습니다: {}", key.model(), error);
                            return Stride.NONE;
                        }))
                .getNow(Stride.NONE).perTick() * size(entity);
    }

    /**
     * Rebuilds a PoseLayers clip as an assimp `Animation` so `measure` can skin it like a built-in
     * walk. Bones missing from the scene are skipped. Each sampled frame becomes one key: the clip
     * offset added to the node's bind translation, and the clip rotation applied after the bind
     * rotation, with scale fixed at 1.
     */
    private static Animation animation(Scene scene, PoseLayers.Clip clip) {
        Map<String, NodeAnimation> tracks = new HashMap<>();
        for (Map.Entry<String, PoseLayers.Track> entry : clip.bones().entrySet()) {
            Node node = scene.getNode(entry.getKey());
            if (node == null) continue;
            Matrix4f binding = node.transformation();
            Vector3f origin = binding.getTranslation(new Vector3f());
            Quaternionf baseRotation = binding.getNormalizedRotation(new Quaternionf());
            List<VectorKey> position = new ArrayList<>();
            List<QuaternionKey> rotation = new ArrayList<>();
            for (int frame = 0; frame < clip.samples(); frame++) {
                // Converts a frame index to game ticks: at rate 20, frame 10 is tick 10; at rate
                // 40 it is tick 5.
                float tick = frame * 20f / clip.rate();
                Vector3f offset = PoseLayers.offsetAt(clip, entry.getValue(), tick);
                position.add(new VectorKey(frame,
                        offset == null ? new Vector3f(origin) : new Vector3f(origin).add(offset), 0));
                rotation.add(new QuaternionKey(frame,
                        new Quaternionf(baseRotation).mul(PoseLayers.rotationAt(clip, entry.getValue(), tick)), 0));
            }
            tracks.put(entry.getKey(),
                    new NodeAnimation(entry.getKey(), position,
                            List.of(new VectorKey(0, new Vector3f(1, 1, 1), 0)), rotation));
        }
        // Keys are indexed by frame and `ticksPerSecond` is the clip rate, so `measure` derives a
        // length of duration × 20 / rate; 21 samples at rate 20 give 20 ticks.
        return new Animation("irochibattle_loop", clip.rate(), Math.max(1, clip.samples() - 1), tracks);
    }

    /**
     * Time to feed the walk animation. It is the corrected clock while on, otherwise the plain
     * tick count, and either way it is extended by the partial tick.
     */
    public static float clock(AbstractClientEntity entity, float partial) {
        Walk walk = WALKS.get(entity);
        return walk != null && walk.on ? walk.clock + walk.rate * partial : entity.tickCount + partial;
    }

    // 디버그 표시용으로 보폭·속도·배속 상태를 문자열로 만듭니다. stride 와 speed 는 블록/초입니다.
    public static String describe(AbstractClientEntity entity) {
        Walk walk = WALKS.get(entity);
        Stride stride = stride(entity);
        return String.format(Locale.ROOT,
                "stride=%.2f speed=%.2f rate=%.2f max=%.2f on=%s",
                stride.perTick() * size(entity) * 20,
                walk == null ? 0 : walk.speed * 20,
                walk == null ? 1 : walk.rate,
                stride.maxRate(),
                walk != null && walk.on);
    }

    // 몸좌표를 실제 블록으로 환산하는 배율입니다.
    private static float size(AbstractClientEntity entity) {
        return Locators.scale(entity);
    }

    // 비동기로 측정한 모델의 걷기 보폭을 반환합니다. 측정이 끝나기 전에는 Stride.NONE 을 돌려줍니다.
    private static Stride stride(AbstractClientEntity entity) {
        List<ModelData> models = entity.getModel();
        if (models == null || models.isEmpty()) return Stride.NONE;
        ModelData model = models.get(0);
        Scene scene = ModelWarmup.scene(model);
        Animation walk = scene == null ? null : scene.getAnimation("walk");
        if (walk == null) return Stride.NONE;

        // Each walk-and-model pair is measured once; errors are logged and cached as `NONE`.
        return STRIDES.computeIfAbsent(walk, ignored -> new MapMaker().weakKeys().makeMap())
                .computeIfAbsent(model, key -> CompletableFuture.supplyAsync(
                                () -> measure(key, scene, walk), Util.backgroundExecutor())
                        .exceptionally(error -> {
                            IrochiBattle.LOGGER.warn("걷기 보폭을 재지 못했습니다: {}", key.model(), error);
                            return Stride.NONE;
                        }))
                .getNow(Stride.NONE);
    }

    /**
     * Estimates how far the walk cycle moves the body per tick, using the lowest vertices, whose
     * planted motion runs opposite to the body. Returns `NONE` for a zero-length animation, no
     * vertices, a flat model, no planted movement, or a stride too short to use.
     */
    private static Stride measure(ModelData model, Scene scene, Animation walk) {
        if (walk.duration() <= 0 || walk.ticksPerSecond() <= 0) return Stride.NONE;
        int vertices = 0;
        for (Mesh mesh : scene.meshes()) vertices += mesh.vertices().size();
        if (vertices == 0) return Stride.NONE;

        Matrix4f toBody = Locators.modelToBody(model);
        float[] xBind = new float[vertices];
        float[] zBind = new float[vertices];
        float[] xCur = new float[vertices];
        float[] zCur = new float[vertices];
        float[] xNext = new float[vertices];
        float[] zNext = new float[vertices];

        // The pose at time 0 sets the extents and is reused as the final sample so the cycle
        // closes. NaN vertices, which have no usable bone weight, are skipped.
        skin(scene, walk, toBody, 0, xBind, zBind);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (int index = 0; index < vertices; index++) {
            if (Float.isNaN(xBind[index])) continue;
            minX = Math.min(minX, xBind[index]);
            maxX = Math.max(maxX, xBind[index]);
            minZ = Math.min(minZ, zBind[index]);
            maxZ = Math.max(maxZ, zBind[index]);
        }
        if (maxX <= minX) return Stride.NONE;

        float band = BAND * (maxX - minX);
        // Cycle length in game ticks, duration × 20 / `ticksPerSecond`: for example 48 at 24 per
        // second gives 40. `step` is ticks per sample.
        double seconds = walk.duration() / (walk.ticksPerSecond() / 20);
        double step = seconds / SAMPLES;
        double[] sampled = new double[SAMPLES];
        float[] prevX = xBind;
        float[] prevZ = zBind;
        for (int index = 1; index <= SAMPLES; index++) {
            // Two spare buffers alternate so the previous pose is never overwritten
            // mid-comparison. The last step compares against the time-0 pose instead of skinning
            // again.
            float[] nextX = index == SAMPLES ? xBind : index % 2 == 1 ? xCur : xNext;
            float[] nextZ = index == SAMPLES ? zBind : index % 2 == 1 ? zCur : zNext;
            if (index < SAMPLES) skin(scene, walk, toBody, (float) (walk.duration() * index / SAMPLES), nextX, nextZ);
            // Planted z travel over one step, divided by ticks per step, gives body units per
            // tick.
            sampled[index - 1] = contact(prevX, prevZ, nextZ, band) / step;
            prevX = nextX;
            prevZ = nextZ;
        }
        int positive = 0;
        int negative = 0;
        for (double value : sampled) {
            if (value > 0) positive++;
            else if (value < 0) negative++;
        }

        // 더 많은 쪽 부호의 표본만 모아 그 중앙값을 씁니다.
        double[] half = new double[Math.max(negative, positive)];
        int stored = 0;
        for (double value : sampled) if (positive >= negative ? value > 0 : value < 0) half[stored++] = Math.abs(value);
        if (stored == 0) return Stride.NONE;
        Arrays.sort(half, 0, stored);
        // Upper median: sorted 0.02, 0.03, 0.05, 0.06 gives 0.05.
        double body = half[stored / 2];

        // Four times the cycle length in seconds, for example 8 for a 40-tick cycle.
        float maxRate = (float) (MAX_CYCLES * seconds / 20);
        // 보폭이 몸 크기에 비해 너무 짧거나 원본보다 빨라질 여지가 없으면 원본을 씁니다.
        if (body * seconds < MIN_TRAVEL * Math.max(maxX - minX, maxZ - minZ) || maxRate <= 1) return Stride.NONE;
        return new Stride(body, maxRate);
    }

    // x 가 가장 낮은 접지 정점들의 z 이동량 중앙값입니다.
    private static double contact(float[] xBind, float[] zBind, float[] zNext, float band) {
        float min = Float.MAX_VALUE;
        for (float value : xBind) if (value < min) min = value;
        float[] values = new float[64];
        int count = 0;
        for (int index = 0; index < xBind.length; index++) {
            if (!(xBind[index] <= min + band)) continue;
            // The buffer starts at 64 entries and doubles when full.
            if (count == values.length) values = Arrays.copyOf(values, count * 2);
            values[count++] = zNext[index] - zBind[index];
        }
        if (count == 0) return 0;
        Arrays.sort(values, 0, count);
        return values[count / 2];
    }

    // 주어진 시각의 정점 위치를 몸 좌표로 스키닝해 두 축 값을 xs, zs 에 채웁니다.
    static void skin(Scene scene, Animation walk, Matrix4f toBody, float tick, float[] xs, float[] zs) {
        Map<String, Matrix4f> globals = new HashMap<>();
        globals(scene.rootNode(), toBody, walk, tick, globals);
        int offset = 0;
        for (Mesh mesh : scene.meshes()) {
            List<Bone> bones = mesh.bones();
            Matrix4f[] skin = new Matrix4f[bones.size()];
            for (int bone = 0; bone < skin.length; bone++) {
                Matrix4f global = globals.get(bones.get(bone).name());
                // 장면에 없는 뼈는 null 로 두고 가중치 계산에서 뺍니다.
                skin[bone] = global == null ? null : new Matrix4f(global).mul(bones.get(bone).offset());
            }
            BoneWeight[][] weights = mesh.boneWeights();
            List<Vertex> vertices = mesh.vertices();
            for (int index = 0; index < vertices.size(); index++, offset++) {
                Vector3f value = vertices.get(index).pos();
                float x = 0, z = 0, total = 0;
                // Weighted average over the usable bones, divided by the sum of weights so they
                // need not add to 1. A vertex with no usable bone gets NaN.
                if (weights != null && index < weights.length && weights[index] != null) {
                    for (BoneWeight weight : weights[index]) {
                        if (weight == null || weight.boneId() < 0 || weight.boneId() >= skin.length
                                || skin[weight.boneId()] == null) continue;
                        Matrix4f matrix = skin[weight.boneId()];
                        x += (matrix.m01() * value.x + matrix.m11() * value.y
                                + matrix.m21() * value.z + matrix.m31()) * weight.weight();
                        z += (matrix.m02() * value.x + matrix.m12() * value.y
                                + matrix.m22() * value.z + matrix.m32()) * weight.weight();
                        total += weight.weight();
                    }
                }
                xs[offset] = total > 0 ? x / total : Float.NaN;
                zs[offset] = total > 0 ? z / total : Float.NaN;
            }
        }
    }

    // 같은 시각의 부모 좌표곱셈을 미리 만들어 skinning마다 부모 체인을 반복하지 않습니다.
    private static void globals(Node node, Matrix4f parent, Animation walk, float tick, Map<String, Matrix4f> out) {
        NodeAnimation animation = walk == null ? null : walk.findNodeAnimation(node);
        Matrix4f local = animation == null
                ? new Matrix4f(node.transformation())
                : new Matrix4f().translate(animation.calculateInterpolatedTranslation(tick))
                .rotate(animation.calculateInterpolatedRotation(tick))
                .scale(animation.calculateInterpolatedScale(tick));
        Matrix4f global = new Matrix4f(parent).mul(local);
        out.put(node.name(), global);
        for (Node child : node.children()) globals(child, global, walk, tick, out);
    }
}
