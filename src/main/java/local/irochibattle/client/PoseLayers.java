/*
 * Plays short per-entity skill clips on top of a base pose and hands the result to each model's
 * AnimationData. Clip packs load lazily into PACKS, and a clip is used only if enough of its bones
 * exist in the model scene. start, cut and stop edit a State in STATES keyed by entity id.
 * afterHandleAnimation creates or drops that State, caches the AnimationData array and applies
 * once; beforeRender reapplies with the partial tick, so it does nothing until
 * afterHandleAnimation has stored data. apply stacks the layers in order: ride pose or idle
 * animation, Gait loops, the fading-out clip, then the current clip.
 */
package local.irochibattle.client;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Node;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.Animation;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.NodeAnimation;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.QuaternionKey;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.VectorKey;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.AnimationData;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import local.irochibattle.ClipIndex;
import local.irochibattle.IrochiBattle;
import local.irochibattle.cobble.client.RidePoses;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class PoseLayers
{
    /** 뼈 하나의 회전 트랙(샘플별 쿼터니언)과 선택적 평행이동 트랙. */
    public record Track(float[] q, float[] p) {}

    /** 기술 클립. hold 면 끝 자세를 유지하고, pinned 면 기저 자세를 절대 회전으로 덮는다.
     *  idleStart 는 pinned 클립에서 idle 을 다시 시작할 시각(초)이다. */
    public record Clip(float lengthTicks, float rate, int samples, float hitTick, boolean hold, boolean pinned,
            float idleStart, Map<String, Track> bones) {}

    /**
     * Per-entity playback state; startAge is the tick at which the clip's age is zero and may lie
     * in the future when started ahead.
     */
    private static final class State
    {
        Clip clip; float startAge;
        /**
         * from is the outgoing clip, fromStart its own age origin, and fromEnd the tick at which
         * its fade-out begins.
         */
        Clip from; float fromStart; float fromEnd;
        /**
         * data is the array cached by afterHandleAnimation for later applies; seen is level game
         * time, used by prune.
         */
        AnimationData[] data; long seen;
        /** idle 샘플 기준 시각 보정값과 직전 값, 바뀐 시각, 이번 클립에서 보정한 단계. */
        float idleShift, idleOld; float idleChanged = -1_000; int idleMarks;
    }

    /**
     * Entries are added on start or when an entity is in battle, riding or walking; they are
     * pruned only once the map holds more than 24.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();
    /**
     * Pack name to its clips; a pack that failed to read is cached as an empty map until
     * clearCache.
     */
    private static final Map<String, Map<String, Clip>> PACKS = new HashMap<>();

    /**
     * Single unit-scale key shared by every synthetic bone, so layered poses never scale bones.
     */
    private static final List<VectorKey> NO_SCALE = List.of(new VectorKey(0, new Vector3f(1, 1, 1), 0));
    /**
     * Clips fade in over their first 6 ticks and, unless hold, fade out over their last 6.
     */
    private static final float BLEND_TICKS = 6;
    /** 클립 뼈 중 씬에 있어야 하는 최소 비율. */
    private static final float MIN_BONES = 0.7f;

    private PoseLayers() {}

    /** entity 의 종/폼 팩에서 clipName 클립을 찾는다(비행 중이면 air_ 클립 우선). 없거나 모델에 안 맞으면 null. */
    public static Clip find(AbstractClientEntity entity, String clipName)
    {
        if (entity.getSpecies() == null) return null;
        String species = entity.getSpecies().getName().toLowerCase(Locale.ROOT);
        String form = entity.getForm() == null ? null : entity.getForm().getName();
        String pack = ClipIndex.pack(species, form);
        if (pack == null) return null;
        Clip clip = null;
        // For a flying entity with clipName "tackle", "air_tackle" is tried first; if the index or
        // the pack lacks it, plain "tackle" is used.
        if (airborne(entity) && ClipIndex.find(species, form, "air_" + clipName) != null)
        {
            clip = pack(pack).get("air_" + clipName);
        }
        if (clip == null && ClipIndex.find(species, form, clipName) != null)
        {
            clip = pack(pack).get(clipName);
        }
        // Only the first model's scene is checked, even though apply poses every model.
        return clip != null && fits(entity, clip) ? clip : null;
    }

    private static Map<String, Clip> pack(String name)
    {
        // load runs once per pack name; a failed read stores an empty map, so it is not retried.
        return PACKS.computeIfAbsent(name, PoseLayers::load);
    }

    private static Map<String, Clip> load(String name)
    {
        return readPack(ResourceLocation.fromNamespaceAndPath("irochibattle", "battlefx/clips/" + name + ".ibc"));
    }

    /** .ibc(IBC3/IBC4) 리소스를 읽는다. 읽기 실패 시 빈 맵. */
    public static Map<String, Clip> readPack(ResourceLocation location)
    {
        Map<String, Clip> clips = new HashMap<>();
        var res = Minecraft.getInstance().getResourceManager().getResource(location);
        // A missing resource yields an empty map without logging.
        if (res.isEmpty()) return clips;
        try (InputStream is = res.get().open();
                DataInputStream in = new DataInputStream(new GZIPInputStream(is)))
        {
            String magic = new String(in.readNBytes(4), StandardCharsets.US_ASCII);
            if (!"IBC3".equals(magic) && !"IBC4".equals(magic)) throw new IllegalArgumentException("알 수 없는 형식");
            boolean ibc4 = "IBC4".equals(magic);
            // IBC4 widens the clip count to an unsigned short; IBC3 uses one byte.
            int clipCount = ibc4 ? in.readUnsignedShort() : in.readUnsignedByte();
            for (int ci = 0; ci < clipCount; ci++)
            {
                String name = text(in);
                // length is in ticks and rate is samples per second, as rotationAt converts age
                // with age / 20 * rate.
                float length = in.readFloat(), rate = in.readFloat();
                int samples = in.readUnsignedShort();
                float hit = in.readFloat();
                int flags = in.readUnsignedByte();
                // Flag bit 0 means hold, bit 1 means pinned.
                boolean hold = (flags & 1) != 0, pinned = (flags & 2) != 0;
                /** pinned 클립만 idle 시작 시각(초)을 든다 — 아니면 0. */
                float idleStart = pinned ? in.readFloat() : 0f;
                int boneCount = in.readUnsignedShort();
                Map<String, Track> bones = new LinkedHashMap<>();
                for (int i = 0; i < boneCount; i++)
                {
                    String bone = text(in);
                    boolean hasPos = in.readUnsignedByte() != 0;
                    float[] q = new float[samples * 4];
                    // Four quaternion components per sample, stored as signed shorts scaled to
                    // about -1..1.
                    for (int j = 0; j < q.length; j++) q[j] = in.readShort() / 32767f;
                    float[] p = null;
                    if (hasPos)
                    {
                        p = new float[samples * 3];
                        for (int j = 0; j < p.length; j++) p[j] = in.readFloat();
                    }
                    bones.put(bone, new Track(q, p));
                }
                // Clips with fewer than two samples are still read so the stream stays aligned,
                // but are dropped because sampling needs samples k and k + 1.
                if (samples >= 2) clips.put(name, new Clip(length, rate, samples, hit, hold, pinned, idleStart, bones));
            }
        }
        catch (Exception e)
        {
            IrochiBattle.LOGGER.error("기술 동작 {} 을(를) 읽지 못했습니다", location, e);
            // Any read error discards clips already read, so a pack loads whole or not at all.
            clips.clear();
        }
        return clips;
    }

    private static String text(DataInputStream in) throws IOException
    {
        // One unsigned length byte, so names are at most 255 UTF-8 bytes.
        return new String(in.readNBytes(in.readUnsignedByte()), StandardCharsets.UTF_8);
    }

    /** 클립이 이 개체의 첫 모델 씬에 맞는가. 모델이 없으면 false. */
    private static boolean fits(AbstractClientEntity entity, Clip clip)
    {
        List<ModelData> models = entity.getModel();
        if (models == null || models.isEmpty()) return false;
        return fits(ModelWarmup.scene(models.get(0)), clip);
    }

    /** 클립이 담은 뼈 중 씬에 존재하는 비율이 MIN_BONES 이상인가. */
    public static boolean fits(Scene scene, Clip clip)
    {
        if (scene == null || clip.bones.isEmpty()) return false;
        int hit = 0;
        for (String bone : clip.bones.keySet())
        {
            if (scene.getNode(bone) != null) hit++;
        }
        // With 10 bones, 7 must be present (10 * 0.7 = 7); with 9 bones the limit is 6.3, so 7 are
        // needed.
        return hit >= clip.bones.size() * MIN_BONES;
    }

    /** 팩 캐시와 RidePoses 캐시를 비운다. */
    public static void clearCache()
    {
        PACKS.clear();
        RidePoses.clearCache();
    }

    /** fly 애니 중인가. */
    public static boolean airborne(AbstractClientEntity entity)
    {
        return "fly".equalsIgnoreCase(entity.getAnimation());
    }

    /** 클립을 지금 발동한다. */
    public static void start(AbstractClientEntity entity, Clip clip)
    {
        start(entity, clip, 0);
    }

    /** 클립 발동. aheadTicks = 시작 시각을 지금보다 몇 tick 뒤로 둘지. */
    public static void start(AbstractClientEntity entity, Clip clip, int aheadTicks)
    {
        State state = STATES.computeIfAbsent(entity.getId(), id -> new State());
        // With aheadTicks 4 at tick 100, the new clip's age 0 falls at tick 104.
        float now = entity.tickCount + aheadTicks;
        /** 재생 중인 클립이 있었다면 from 으로 넘겨 섞어 빠지게 한다. */
        float age = entity.tickCount - state.startAge;
        // Only a clip still inside its length is handed off to fade out; an expired one, hold
        // included, is simply replaced.
        if (state.clip != null && age >= 0 && age < state.clip.lengthTicks)
        {
            state.from = state.clip;
            state.fromStart = state.startAge;
            // fromEnd is the new start, so a delayed start keeps the old clip at full weight until
            // the new one begins.
            state.fromEnd = now;
        }
        state.clip = clip;
        state.startAge = now;
        /** 새 클립이므로 idle 보정 단계를 리셋한다. */
        state.idleMarks = 0;
        // Marks the state as fresh so prune keeps it.
        state.seen = now();
    }

    /** 클립이 재생 구간 안에 있는가. */
    public static boolean playing(AbstractClientEntity entity)
    {
        State state = STATES.get(entity.getId());
        // A clip scheduled ahead already counts as playing, because a negative age passes this
        // test; a hold clip past its length does not.
        return state != null && state.clip != null && entity.tickCount - state.startAge <= state.clip.lengthTicks;
    }

    /** 즉시 끊기 — hold 클립과 섞여 빠지던 클립까지 모두. */
    public static void stop(AbstractClientEntity entity)
    {
        State state = STATES.get(entity.getId());
        if (state != null)
        {
            // No fade: both layers vanish on the next apply.
            state.from = null;
            state.clip = null;
        }
    }

    /** hold 가 아닌 클립을 끊는다. 재생 중이었다면 섞어 빠지게 한다. */
    public static void cut(AbstractClientEntity entity)
    {
        State state = STATES.get(entity.getId());
        // Hold clips ignore cut and end only through stop or a later start.
        if (state == null || state.clip == null || state.clip.hold) return;
        float age = entity.tickCount - state.startAge;
        if (age >= 0 && age < state.clip.lengthTicks)
        {
            state.from = state.clip; state.fromStart = state.startAge; state.fromEnd = entity.tickCount;
        }
        state.clip = null;
    }

    /** 애니 처리 뒤 호출 — 필요하면 상태를 만들거나 치우고, 포즈를 적용한다. */
    public static void afterHandleAnimation(AbstractClientEntity entity, AnimationData[] data)
    {
        // RidePoses and Gait advance on every call, even for entities without a state.
        RidePoses.tick(entity);
        boolean walking = Gait.tick(entity);
        State state = STATES.get(entity.getId());
        // The non-short-circuit | evaluates both calls.
        boolean active = inBattle(entity) | RidePoses.active(entity);
        if (state == null)
        {
            if (!active && !walking) return;
            state = new State();
            STATES.put(entity.getId(), state);
        }
        else if (!active && !walking && state.clip == null && state.from == null && state.idleChanged < 0)
        {
            STATES.remove(entity.getId());
            return;
        }
        // Cached so beforeRender can reapply with a partial tick.
        state.data = data;
        state.seen = now();
        if (STATES.size() > 24) prune();
        apply(entity, state, 0f);
    }

    /** 렌더 직전 partial tick 으로 포즈를 다시 적용한다. */
    public static void beforeRender(AbstractClientEntity entity, float partial)
    {
        if (STATES.isEmpty()) return;
        State state = STATES.get(entity.getId());
        if (state != null) apply(entity, state, partial);
    }

    private static void apply(AbstractClientEntity entity, State state, float partial)
    {
        AnimationData[] data = state.data;
        List<ModelData> models = entity.getModel();
        // No pose until afterHandleAnimation has supplied data.
        if (data == null || models == null) return;
        float now = entity.tickCount + partial;
        Clip clip = state.clip;
        float age = now - state.startAge;
        if (clip != null && age > clip.lengthTicks)
        {
            // A hold clip freezes on its last frame; any other clip is cleared for good.
            if (clip.hold) age = clip.lengthTicks; else { state.clip = null; clip = null; }
        }
        // A clip scheduled ahead is skipped for this frame but stays in state.
        if (clip != null && age < 0) clip = null;
        /** pinned 클립은 idle 기준 시각을 클립에 맞춰 다시 잡는다. */
        if (clip != null && clip.pinned) restartIdle(state, clip, age, entity, partial, now);
        Clip from = state.from;
        float fromAge = now - state.fromStart;
        float fromWeight = 0;
        if (from != null)
        {
            // With fromEnd 100 and now 103, x is 0.5, smooth gives 0.5, and the weight is 0.5.
            fromWeight = 1 - smooth((now - state.fromEnd) / BLEND_TICKS);
            // A non-hold outgoing clip also cannot outlast its own fade-out near its end.
            if (!from.hold) fromWeight = Math.min(fromWeight, smooth((from.lengthTicks - fromAge) / BLEND_TICKS));
            if (fromWeight <= 0) { from = null; state.from = null; }
        }
        /** 머리-몸통 yaw 차이와 pitch 를 보간해 넘긴다. */
        float headBody = Mth.wrapDegrees(Mth.rotLerp(partial, entity.yHeadRotO, entity.yHeadRot)
                - Mth.rotLerp(partial, entity.yBodyRotO, entity.yBodyRot));
        float pitch = Mth.lerp(partial, entity.xRotO, entity.getXRot());
        // Models and AnimationData entries are paired by index; extras on either side are ignored.
        for (int i = 0; i < models.size() && i < data.length; i++)
        {
            Scene scene = ModelWarmup.scene(models.get(i));
            if (scene == null || data[i] == null) continue;
            Map<String, NodeAnimation> bones = new HashMap<>();
            /** 기저 자세: RidePoses 자세가 있으면 그것, 없으면 현재 애니(없으면 idle). */
            Map<String, RidePoses.Bone> pose = RidePoses.pose(entity, scene, partial);
            Animation anim = pose != null ? null
                    : scene.getAnimationOrDefault(entity.getAnimation(), "idle");
            if (pose != null)
            {
                for (Map.Entry<String, RidePoses.Bone> p : pose.entrySet())
                {
                    bones.put(p.getKey(), single(p.getKey(), p.getValue().position, p.getValue().rotation));
                }
            }
            else if (anim != null)
            {
                /** Gait 시계에서 idleShift 를 뺀 시각으로 샘플하고, 기준이 막 바뀌었으면 옛 기준(idleOld)과 보간한다. */
                float clock = Gait.clock(entity, partial);
                float base = idleTime(anim, clock - state.idleShift);
                // The old baseline is sampled only while the 6-tick blend since idleChanged is
                // unfinished.
                float oldBase = smooth((now - state.idleChanged) / BLEND_TICKS) < 1 ? idleTime(anim, clock - state.idleOld) : base;
                for (NodeAnimation node : anim.nodeAnimations().values())
                {
                    Vector3f pos = new Vector3f(node.calculateInterpolatedTranslation(base));
                    Quaternionf rot = new Quaternionf(node.calculateInterpolatedRotation(base));
                    float blend = smooth((now - state.idleChanged) / BLEND_TICKS);
                    if (blend < 1)
                    {
                        pos = new Vector3f(node.calculateInterpolatedTranslation(oldBase)).lerp(pos, blend);
                        rot = new Quaternionf(node.calculateInterpolatedRotation(oldBase)).nlerp(rot, blend);
                    }
                    bones.put(node.nodeName(), single(node.nodeName(), pos, rot));
                }
            }
            // Gait loops go on before the clips, so skill clips stack over walking.
            for (Gait.Loop loop : Gait.loops(entity, partial))
            {
                layer(scene, bones, loop.clip(), loop.tick(), loop.weight());
            }
            // Age is capped at the clip length, so a hold clip fading out keeps its last frame.
            if (from != null) layer(scene, bones, from, Math.min(fromAge, from.lengthTicks), fromWeight);
            if (clip != null)
            {
                // Fade-in: at age 3, x is 0.5 and the weight is 0.5.
                float weight = smooth(age / BLEND_TICKS);
                // Fade-out: with length 40 and age 37, x is 3 / 6 and the weight is 0.5.
                if (!clip.hold) weight = Math.min(weight, smooth((clip.lengthTicks - age) / BLEND_TICKS));
                layer(scene, bones, clip, age, weight);
            }
            // Every bone has a single key at time 0, so the synthetic animation is a still pose
            // with the interpolated pitch and head-body yaw.
            data[i].handleAnimation(scene,
                    new Animation("irochibattle", 25.0, 1.0, bones), 0, pitch, headBody);
        }
    }

    /** idle 애니의 시각(틱 단위 clock)을 애니 시간으로 바꿔 길이로 감싼다. */
    private static float idleTime(Animation anim, float clock)
    {
        // Clock 30 ticks at 24 ticks per second gives 30 * 1.2 = 36, and 36 % 48 = 36 for a
        // duration of 48; a negative clock is clamped to 0.
        return anim.duration() > 0 ? (float) (Math.max(0, clock) * (anim.ticksPerSecond() / 20.0) % anim.duration()) : 0;
    }

    /** pinned 클립 동안 idle 기준 시각을 다시 잡는다 — 시작 때 한 번, 끝나기 BLEND_TICKS 전부터 한 번. */
    private static void restartIdle(State state, Clip clip, float age, AbstractClientEntity entity, float partial, float now)
    {
        // Mark 1 applies during the clip and mark 2 in its last 6 ticks; with length 40, age 34
        // already gives mark 2, so an apply that first arrives late skips mark 1.
        int mark = age >= clip.lengthTicks - BLEND_TICKS ? 2 : 1;
        if (state.idleMarks >= mark) return;
        state.idleMarks = mark;
        state.idleOld = state.idleShift;
        // Sampling idle at clock - idleShift now yields idleStart * 20 ticks, so idle resumes from
        // idleStart seconds.
        state.idleShift = Gait.clock(entity, partial) - clip.idleStart * 20;
        state.idleChanged = now;
    }

    /** 클립 트랙을 포즈 위에 얹는다 — pinned 는 절대 회전으로 보간, 아니면 델타로 곱한다. */
    private static void layer(Scene scene, Map<String, NodeAnimation> out, Clip clip, float age, float weight)
    {
        for (Map.Entry<String, Track> e : clip.bones.entrySet())
        {
            NodeAnimation node = out.get(e.getKey());
            Vector3f pos;
            Quaternionf rot;
            if (node != null)
            {
                // Bones in out always come from single, so key 0 is their only key.
                pos = new Vector3f(node.translations().get(0).value());
                rot = new Quaternionf(node.rotations().get(0).value());
            }
            else
            {
                /** 포즈에 없는 뼈는 씬의 rest 자세를 베이스로 쓴다. */
                Node restNode = scene.getNode(e.getKey());
                // Clip bones missing from the scene are skipped.
                if (restNode == null) continue;
                Matrix4f m = restNode.transformation();
                pos = m.getTranslation(new Vector3f());
                rot = m.getNormalizedRotation(new Quaternionf());
            }
            Track track = e.getValue();
            if (clip.pinned)
            {
                // Pinned: the base rotation is pulled toward the clip's absolute rotation by
                // weight.
                rot.nlerp(rotationAt(clip, track, age), weight);
            }
            else
            {
                // Additive: the clip rotation is scaled from identity by weight, then multiplied
                // on the right of the base.
                rot.mul(new Quaternionf().nlerp(rotationAt(clip, track, age), weight));
            }
            Vector3f delta = offsetAt(clip, track, age);
            if (delta != null) pos.add(delta.mul(weight));
            // The entry is overwritten, so later layers build on this result.
            out.put(e.getKey(), single(e.getKey(), pos, rot));
        }
    }

    public static Quaternionf rotationAt(Clip clip, Track track, float age)
    {
        // With rate 30 and age 10 ticks, pos is 0.5 s * 30 = 15; with 16 samples k is capped at 14
        // and the fraction is 1, so the last sample is reached exactly.
        float pos = Mth.clamp(age / 20 * clip.rate, 0, clip.samples - 1);
        int k = Math.min((int) pos, clip.samples - 2);
        return quaternion(track.q, k).nlerp(quaternion(track.q, k + 1), pos - k);
    }

    public static Vector3f offsetAt(Clip clip, Track track, float age)
    {
        // null means the track has no translation, so the position is left unchanged.
        if (track.p == null) return null;
        float pos = Mth.clamp(age / 20 * clip.rate, 0, clip.samples - 1);
        int k = Math.min((int) pos, clip.samples - 2);
        float f = pos - k;
        int a = k * 3, b = a + 3;
        return new Vector3f(
                Mth.lerp(f, track.p[a], track.p[b]),
                Mth.lerp(f, track.p[a + 1], track.p[b + 1]),
                Mth.lerp(f, track.p[a + 2], track.p[b + 2]));
    }

    private static Quaternionf quaternion(float[] q, int k)
    {
        int i = k * 4;
        return new Quaternionf(q[i], q[i + 1], q[i + 2], q[i + 3]);
    }

    private static float smooth(float x)
    {
        x = Mth.clamp(x, 0, 1);
        // Smoothstep on the clamped input: 0.25 maps to 0.15625 and 0.5 to 0.5.
        return x * x * (3 - 2 * x);
    }

    private static NodeAnimation single(String name, Vector3f pos, Quaternionf rot)
    {
        return new NodeAnimation(name, List.of(new VectorKey(0, pos, 0)), NO_SCALE, List.of(new QuaternionKey(0, rot, 0)));
    }

    private static boolean inBattle(AbstractClientEntity entity)
    {
        ClientBattleManager manager = ClientProxy.battleManager;
        // Only a PixelmonEntity whose Pokémon UUID appears among the displayed battle slots
        // counts.
        if (manager == null || manager.battleEnded || !(entity instanceof PixelmonEntity pk)) return false;
        UUID id = pk.getPokemon() == null ? null : pk.getPokemon().getUUID();
        return id != null && (listed(manager.displayedOurPokemon, id) || listed(manager.displayedEnemyPokemon, id)
                || listed(manager.displayedAllyPokemon, id));
    }

    private static boolean listed(PixelmonClientData[] list, UUID id)
    {
        if (list == null) return false;
        for (PixelmonClientData data : list) if (data != null && id.equals(data.pokemonUUID)) return true;
        return false;
    }

    private static long now()
    {
        ClientLevel level = Minecraft.getInstance().level;
        // Returns 0 without a level, so seen times from before would look stale to prune.
        return level == null ? 0 : level.getGameTime();
    }

    /** 100 tick 넘게 갱신되지 않은 상태를 지운다. */
    private static void prune()
    {
        long now = now();
        // abs also clears states whose seen is ahead, for example after the level changes.
        STATES.values().removeIf(state -> Math.abs(now - state.seen) > 100);
    }
}
