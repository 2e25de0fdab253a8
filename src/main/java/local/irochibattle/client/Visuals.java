/*
 * Client-side battle animation state that keeps at most one active visual per entity id and turns
 * it into model transforms and dust particles. Callers start visuals through start, lunge, path or
 * sentOut. Each client tick, tick() retries pending send-outs, keeps animated entities from being
 * frustum-culled, expires finished visuals and draws the beam or glow for recall and appear.
 * Renderers call apply, or placement for a bare matrix, which reads elapsed ticks plus partial
 * tick and pushes translations, rotations and scales onto a PoseStack. Faint and down are sticky:
 * stop ignores them, and start accepts only another recall, faint or down over them.
 */
package local.irochibattle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import local.irochibattle.client.fx.Fx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Visuals {
    /**
     * Kind codes passed to start; each selects a case in place() and decides whether tick()
     * expires the entry on time, keeps it, or handles it as sustained.
     */
    public static final int FAINT = 1;
    public static final int RECALL = 2;
    public static final int LUNGE = 3;
    public static final int CAST = 4;
    public static final int POSE = 5;
    public static final int RECOIL = 6;
    public static final int APPEAR = 7;
    // Like FAINT, a fallen body, but without the sideways tilt.
    public static final int DOWN = 8;
    // A hop with squash and stretch.
    public static final int STOMP = 9;
    // Keyframed position and posture along the axis toward the opponent.
    public static final int PATH = 10;

    /**
     * Ids whose noCulling flag this class switched on, so culling() resets the flag only on
     * entities it changed and leaves ones that were already unculled alone.
     */
    private static final Set<Integer> UNCULLED = new HashSet<>();

    /**
     * Beam beads within this many blocks of the camera are not spawned.
     */
    private static final double BEAM_CLEARANCE = 1.3;
    /**
     * BEAM is the red beam colour; GLOW is used for every third bead, for every appear bead and
     * for the puff drawn when there is no opponent.
     */
    private static final DustParticleOptions BEAM = new DustParticleOptions(new Vector3f(1f, 0.22f, 0.2f), 0.8f);
    private static final DustParticleOptions GLOW = new DustParticleOptions(new Vector3f(1f, 0.9f, 0.9f), 0.7f);

    /**
     * Lunge timing in ticks: the coil ends at 2.5, contact comes at 6 and the hold lasts until 8
     * plus stay. Cast uses the same contact tick and holds until 9 plus stay.
     */
    private static final float WINDUP = 2.5f;
    private static final float HIT = 6.0f;
    private static final float CAST_HOLD = 9.0f;
    /**
     * Upper bound on how far tick() may stretch a cast's stay while its effect is still streaming.
     */
    private static final int CAST_STAY_MAX = 60;
    private static final float HIT_HOLD = 8.0f;
    /**
     * A delayed visual preloads up to this fraction of its wind-up, easing in over READY_TICKS
     * while it waits.
     */
    private static final float READY = 0.6f;
    private static final float READY_TICKS = 5.0f;
    /**
     * APPEAR_GIVE_UP drops an appear that was never drawn within 30 ticks. ARRIVE_WAIT bounds the
     * retries for a send-out whose entity is not loaded yet.
     */
    private static final int APPEAR_TICKS = 14;
    private static final int ARRIVE_WAIT = 40;
    private static final int APPEAR_GIVE_UP = 30;
    private static final int AFTER_LEAVING = 2;
    /**
     * Scale that hides an appearing model until its begin time.
     */
    private static final float UNSEEN = 0.001f;

    /**
     * Per-entity animation state; a new start replaces it whole. startAge is in the entity's
     * tickCount frame and already includes the wait.
     */
    private static final class Visual {
        int kind;
        int startAge;
        int ticks;
        int otherId;
        boolean fallen;
        boolean tilted;
        /**
         * Render-time tick at which an appear starts growing; NaN until place() schedules it.
         */
        float begin = Float.NaN;
        /**
         * drawn marks that place() has run once for an appear; cried marks that its cry clip was
         * started.
         */
        boolean drawn;
        boolean cried;
        int delay;
        int wait;
        /**
         * Extra hold ticks: set from the caller for lunges, and grown by tick() for casts.
         */
        int stay;
        boolean clip;
        // The keyframed track and the time a carried track holds at.
        float[][] keys;
        /**
         * Track time at which a carried track stops advancing; negative means there is no track to
         * carry.
         */
        float rest = -1f;
        /**
         * Entity tick at which the carried track's PATH visual began, so carried() keeps using
         * that track's clock.
         */
        int pathStart;
    }

    /**
     * Visuals by entity id; at most one per entity.
     */
    private static final Map<Integer, Visual> ACTIVE = new HashMap<>();
    /**
     * Pending send-outs as {entityId, otherId, delay, failed retries}.
     */
    private static final List<int[]> ARRIVING = new ArrayList<>();

    private Visuals() {
    }

    public static void start(int entityId, int kind, int ticks, int otherId) {
        start(entityId, kind, ticks, otherId, 0);
    }

    /**
     * Example: with wait 5 at tickCount 100, startAge is 105, so for five ticks elapsed is
     * negative; place() clamps it to zero and shows only the wind-up lead. ticks is raised to at
     * least 1 so later divisions by ticks never divide by zero.
     */
    public static void start(int entityId, int kind, int ticks, int otherId, int wait) {
        ClientLevel level = Minecraft.getInstance().level;
        Entity entity = level == null ? null : level.getEntity(entityId);
        if (entity == null) {
            return;
        }
        // A fallen body only accepts another recall, faint or down.
        Visual prior = ACTIVE.get(entityId);
        // The prior fallen visual is kept and the request is dropped.
        if (prior != null && prior.fallen
                && kind != RECALL && kind != FAINT && kind != DOWN) {
            return;
        }
        Visual visual = new Visual();
        visual.kind = kind;
        visual.wait = Math.max(0, wait);
        visual.startAge = entity.tickCount + visual.wait;
        visual.ticks = Math.max(1, ticks);
        visual.otherId = otherId;
        // Fallen carries over, so a recall over a fainted body stays fallen and stop() still
        // cannot clear it.
        visual.fallen = kind == Visuals.FAINT || kind == Visuals.DOWN
                || (prior != null && prior.fallen);
        // Faint tilts the body, down clears the tilt, and any other kind keeps the previous tilt.
        visual.tilted = kind == Visuals.FAINT
                || (kind != Visuals.DOWN && prior != null && prior.tilted);
        // Recall, faint and down keep the previous keyframed pose; faint and down
        // also keep its target.
        if ((kind == Visuals.FAINT || kind == Visuals.DOWN || kind == Visuals.RECALL)
                && prior != null && prior.keys != null && prior.rest >= 0f) {
            visual.keys = prior.keys;
            visual.rest = prior.rest;
            // When the prior visual was itself a carry, its pathStart is kept, so chained carries
            // stay on the original track's clock instead of restarting it.
            visual.pathStart = prior.kind == Visuals.PATH ? prior.startAge : prior.pathStart;
            if (kind != Visuals.RECALL) {
                visual.otherId = prior.otherId;
            }
        }
        ACTIVE.put(entityId, visual);
    }

    /**
     * Fallen visuals ignore stop; they leave ACTIVE only when replaced by start or when tick()
     * finds the entity gone.
     */
    public static void stop(int entityId) {
        Visual visual = ACTIVE.get(entityId);
        if (visual != null && visual.fallen) {
            return;
        }
        ACTIVE.remove(entityId);
    }

    public static void lunge(int entityId, int otherId, int ticks, int wait, int stay) {
        // The total length includes the stay, so the rebound still gets ticks minus HIT_HOLD after
        // the longer hold.
        start(entityId, LUNGE, ticks + Math.max(0, stay), otherId, wait);
        Visual visual = ACTIVE.get(entityId);
        // The kind check skips the extra fields when start refused the request and left a
        // different visual in place.
        if (visual != null && visual.kind == LUNGE) {
            // These fields are set after start because start builds a fresh Visual.
            visual.stay = Math.max(0, stay);
            visual.clip = true;
        }
    }

    // Plays a keyframed track; its length is the last key's time.
    public static void path(int entityId, int otherId, float[][] keys, float rest) {
        if (keys.length == 0) {
            return;
        }
        // The track length in ticks is the last key's time rounded to the nearest tick.
        start(entityId, PATH, Math.round(keys[keys.length - 1][0]), otherId, 0);
        Visual visual = ACTIVE.get(entityId);
        if (visual != null && visual.kind == PATH) {
            // The keys array is stored by reference and read again on every render.
            visual.keys = keys;
            visual.rest = rest;
        }
    }

    public static void sentOut(int entityId, int otherId, int delay) {
        // If the entity is not in the level yet, the request is queued, and tick() retries it once
        // per tick.
        if (!appear(entityId, otherId, delay)) {
            ARRIVING.add(new int[]{entityId, otherId, delay, 0});
        }
    }

    /**
     * Returns true whenever the entity exists, even if start refused because the entity is fallen;
     * in that case the request is not queued again.
     */
    private static boolean appear(int entityId, int otherId, int delay) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || level.getEntity(entityId) == null) {
            return false;
        }
        start(entityId, APPEAR, APPEAR_TICKS, otherId);
        Visual visual = ACTIVE.get(entityId);
        if (visual != null && visual.kind == APPEAR) {
            visual.delay = Math.max(0, delay);
        }
        return true;
    }

    /**
     * True while an appear has no begin time yet or its begin time has not been reached; any other
     * kind is never hidden here.
     */
    public static boolean unseen(Entity entity, float partialTick) {
        // The empty check skips the map lookup when nothing is animating.
        Visual visual = ACTIVE.isEmpty() ? null : ACTIVE.get(entity.getId());
        return visual != null && visual.kind == APPEAR
                && (Float.isNaN(visual.begin) || entity.tickCount + partialTick < visual.begin);
    }

    public static float size(Entity entity, float partialTick) {
        Visual visual = ACTIVE.isEmpty() ? null : ACTIVE.get(entity.getId());
        if (visual == null) {
            return 1f;
        }
        if (visual.kind == APPEAR) {
            // Appear grows from 0.04 at begin (smooth(0) = 0) up to full size after ticks. Recall
            // below runs the reverse, from 1 down to 0.04.
            return unseen(entity, partialTick) ? 0f
                    : 1f - 0.96f * (1f - smooth(((entity.tickCount + partialTick) - visual.begin) / visual.ticks));
        }
        if (visual.kind == RECALL) {
            return 1f - 0.96f * smooth(((entity.tickCount + partialTick) - visual.startAge) / visual.ticks);
        }
        return 1f;
    }

    /**
     * Any visual other than faint, down or recall counts, including appear, pose and recoil.
     */
    public static boolean acting(int entityId) {
        Visual visual = ACTIVE.get(entityId);
        return visual != null && visual.kind != Visuals.FAINT && visual.kind != Visuals.DOWN && visual.kind != RECALL;
    }

    /**
     * True only for kinds that move the body: lunge, cast, stomp and path.
     */
    public static boolean moving(int entityId) {
        Visual visual = ACTIVE.get(entityId);
        return visual != null
                && (visual.kind == Visuals.LUNGE || visual.kind == Visuals.CAST
                || visual.kind == Visuals.STOMP || visual.kind == Visuals.PATH);
    }

    /**
     * The first pass restores culling on entities whose visual has ended. With no level it can
     * only forget the ids. The second pass disables culling on every animated entity so that its
     * displaced model is not hidden.
     */
    private static void culling(ClientLevel level) {
        Iterator<Integer> iterator = UNCULLED.iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            if (ACTIVE.containsKey(id)) {
                continue;
            }
            Entity roster = level == null ? null : level.getEntity(id);
            if (roster != null) {
                roster.noCulling = false;
            }
            iterator.remove();
        }
        if (level == null) {
            return;
        }
        for (int id : ACTIVE.keySet()) {
            Entity entity = level.getEntity(id);
            if (entity != null && !entity.noCulling) {
                entity.noCulling = true;
                UNCULLED.add(id);
            }
        }
    }

    /**
     * Order matters: culling first, then the arrivals, which may add appear visuals, then expiry
     * and particles over ACTIVE.
     */
    public static void tick() {
        ClientLevel level = Minecraft.getInstance().level;
        culling(level);
        Iterator<int[]> soon = ARRIVING.iterator();
        while (soon.hasNext()) {
            int[] wait = soon.next();
            // With no level, every pending send-out is dropped. Otherwise wait[3] counts failed
            // retries, and the entry is removed once it passes 40, which allows 41 retries.
            if (level == null || appear(wait[0], wait[1], wait[2])
                    || ++wait[3] > ARRIVE_WAIT) {
                soon.remove();
            }
        }
        if (ACTIVE.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<Integer, Visual>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Visual> entry = iterator.next();
            Entity entity = level == null ? null : level.getEntity(entry.getKey());
            // An entity that has left the level drops its visual, fallen or not.
            if (entity == null || entity.isRemoved()) {
                iterator.remove();
                continue;
            }

            Visual visual = entry.getValue();
            // While Fx.streaming reports true between contact (tick 6) and the end of the hold,
            // stay and ticks both grow by one. This lengthens the hold without shortening the
            // settle, up to 60 extra ticks.
            if (visual.kind == CAST && visual.stay < CAST_STAY_MAX) {
                int elapsed = entity.tickCount - visual.startAge;
                if (elapsed >= HIT && elapsed < CAST_HOLD + visual.stay && Fx.streaming(entity)) {
                    visual.stay++;
                    visual.ticks++;
                }
            }
            boolean done = entity.tickCount - visual.startAge >= visual.ticks;
            boolean sustained = visual.kind == Visuals.RECALL || visual.kind == APPEAR;
            // Faint and down never expire on time. Recall and appear are sustained and handled
            // below, where they also draw particles.
            if (!sustained && visual.kind != Visuals.FAINT && visual.kind != Visuals.DOWN && done) {
                iterator.remove();
            }
            if (!sustained) {
                continue;
            }

            float phase;
            if (visual.kind == APPEAR) {
                // Before place() has set begin, an appear that was never drawn is dropped after 30
                // ticks. One that was drawn waits, for example while the entity is still leaving.
                if (Float.isNaN(visual.begin)) {
                    if (!visual.drawn && entity.tickCount - visual.startAge > APPEAR_GIVE_UP) {
                        iterator.remove();
                    }
                    continue;
                }
                phase = entity.tickCount - visual.begin;
                if (phase < 0f) {
                    continue;
                }
                // The cry clip starts once, on the first tick at or after begin, and runs for the
                // appear's length.
                if (!visual.cried) {
                    visual.cried = true;
                    if (entity instanceof AbstractClientEntity clientEntity) {
                        PoseLayers.Clip cry = PoseLayers.find(clientEntity, "cry");
                        if (cry != null) {
                            PoseLayers.start(clientEntity, cry, visual.ticks);
                        }
                    }
                }
                // Appear ends after its ticks. Recall is never removed here, so it stays until
                // replaced, stopped or its entity is gone.
                if (phase >= visual.ticks) {
                    iterator.remove();
                    continue;
                }
            } else {
                phase = entity.tickCount - visual.startAge;
            }
            Entity foe = level.getEntity(visual.otherId);
            // progress runs 0 to 1 for recall and 1 to 0 for appear. The beam's start point moves
            // between mid-height and the feet as progress goes from 0 to 1.
            float fraction = Mth.clamp(phase / visual.ticks, 0f, 1f);
            float progress = visual.kind == Visuals.RECALL ? fraction : 1f - fraction;
            Vec3 start = entity.position().add(0, entity.getBbHeight() * 0.5 * (1f - progress), 0);
            Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();

            // Without an opponent, four glow particles drift up around the start point instead of
            // a beam.
            if (foe == null) {
                for (int i = 0; i < 4; i++) {
                    level.addParticle(GLOW, true, start.x + spread(level), start.y + spread(level),
                            start.z + spread(level), 0, 0.02, 0);
                }
                continue;
            }

            Vec3 target = foe.getEyePosition().add(0, -0.35, 0);
            // The beam head moves toward the opponent by progress squared times 0.7, the same
            // share by which place() moves the model.
            Vec3 ahead = start.add(target.subtract(start).scale(progress * progress * 0.7));
            // Example: a head 4 blocks from the target gives 6 beads; the loop runs i = 0..6, so
            // up to 7 particles are placed from target to head.
            int beads = Mth.clamp((int) Math.round(ahead.distanceTo(target) * 1.5), 2, 10);
            for (int i = 0; i <= beads; i++) {
                Vec3 point = target.add(ahead.subtract(target).scale((double) i / beads));
                if (point.distanceToSqr(camera) < BEAM_CLEARANCE * BEAM_CLEARANCE) {
                    continue;
                }
                DustParticleOptions particle = visual.kind == APPEAR || i % 3 == 0 ? GLOW : BEAM;
                level.addParticle(particle, true, point.x + spread(level) * 0.3,
                        point.y + spread(level) * 0.3, point.z + spread(level) * 0.3, 0, 0, 0);
            }
        }
    }

    /**
     * Uniform offset in [-0.25, 0.25).
     */
    private static double spread(ClientLevel level) {
        return (level.random.nextDouble() - 0.5) * 0.5;
    }

    public static void apply(AbstractClientEntity entity, float partialTick, PoseStack stack) {
        place(entity, partialTick, stack, true);
    }

    /**
     * Uses step false, so appear scheduling is not advanced and an appear adds no transform to the
     * returned matrix.
     */
    public static Matrix4f placement(AbstractClientEntity entity, float partialTick) {
        PoseStack stack = new PoseStack();
        place(entity, partialTick, stack, false);
        return stack.last().pose();
    }

    // Species drawn raised by this height when out of water and not ridden.
    private static final Map<String, Float> REST_LIFT = Map.of("kyogre", 1.5f);

    /**
     * No lift when the species is unknown, the entity is in water or it carries passengers.
     */
    private static float restLift(AbstractClientEntity entity) {
        if (entity.getSpecies() == null || entity.isInWater() || entity.isVehicle()) {
            return 0f;
        }
        Float lift = REST_LIFT.get(entity.getSpecies().getName().toLowerCase(Locale.ROOT));
        return lift == null ? 0f : lift;
    }

    private static void place(AbstractClientEntity entity, float partialTick, PoseStack stack,
                              boolean step) {
        // The rest lift applies even when no visual is active.
        float lift = restLift(entity);
        if (lift > 0f) {
            stack.translate(0f, lift, 0f);
        }
        if (ACTIVE.isEmpty()) {
            return;
        }
        Visual visual = ACTIVE.get(entity.getId());
        if (visual == null) {
            return;
        }

        float rawElapsed = entity.tickCount + partialTick - visual.startAge;
        // During a wait rawElapsed is negative. Example for lead, with wait 5: when the wait
        // begins rawElapsed is -5, giving smooth(0) = 0; at the start it is 0, giving smooth(1) =
        // 1 and a lead of 0.6.
        float elapsed = Math.max(0f, rawElapsed);
        // A delayed start eases into part of the wind-up while it waits; clipped
        // lunges skip this.
        float lead = visual.wait > 0 && !visual.clip
                ? Visuals.READY * smooth((rawElapsed + visual.wait) / Visuals.READY_TICKS)
                : 0f;
        float fraction = Mth.clamp(elapsed / visual.ticks, 0f, 1f);
        float ease = smooth(fraction);

        switch (visual.kind) {
            // Only the carried track pose is applied here; the tilt is added after the switch.
            case FAINT, DOWN -> {
                carried(entity, visual, partialTick, stack);
            }
            // The model rides toward the opponent by ease squared times 0.7 of the way while
            // shrinking to 0.04.
            case RECALL -> {
                carried(entity, visual, partialTick, stack);
                Entity foe = entity.level().getEntity(visual.otherId);
                if (foe != null) {
                    Vec3 toward = foe.getEyePosition(partialTick).add(0, -0.35, 0)
                            .subtract(entity.getPosition(partialTick));
                    float ride = ease * ease * 0.7f;
                    stack.translate(toward.x * ride, toward.y * ride, toward.z * ride);
                }
                float shrink = 1f - 0.96f * ease;
                stack.scale(shrink, shrink, shrink);
            }
            case LUNGE -> lunge(entity, visual, elapsed, lead, partialTick, stack);
            case CAST -> cast(entity, visual, elapsed, lead, partialTick, stack);
            case POSE -> {
                // A hop of up to 0.22 blocks over the first 70% of ticks, plus a swell that peaks
                // at 1.05 scale halfway.
                float swell = elapsed < visual.ticks * 0.7f
                        ? Mth.sin((float) Math.PI * elapsed / (visual.ticks * 0.7f)) : 0f;
                float grow = 1f + 0.05f * Mth.sin((float) Math.PI * fraction);
                stack.translate(0, swell * 0.22, 0);
                stack.scale(grow, grow, grow);
            }
            case RECOIL -> {
                Vec3 away = direction(entity, visual, partialTick).scale(-1.0);
                // Over the first 2 ticks hit rises to 1 with a quadratic ease-out, then falls
                // smoothly to 0 by the end: at most a 0.45-block shove and an 11-degree lean away
                // from the opponent.
                float hit = elapsed < 2f ? 1f - (1f - elapsed / 2f) * (1f - elapsed / 2f)
                        : 1f - smooth((elapsed - 2f) / (visual.ticks - 2f));
                stack.translate(away.x * 0.45 * hit, 0, away.z * 0.45 * hit);
                lean(stack, away, 11f * hit);
            }
            case APPEAR -> {
                // Scheduling must run once per frame, so placement() leaves appear untouched.
                if (!step) {
                    break;
                }
                float age = entity.tickCount + partialTick;
                // The first render pass only sets drawn. The next pass, if the entity is not
                // leaving, schedules begin delay ticks ahead.
                if (Float.isNaN(visual.begin)) {
                    if (visual.drawn && !Linger.leaving(entity)) {
                        visual.begin = age + visual.delay;
                    } else {
                        visual.drawn = true;
                    }
                } else if (age < visual.begin && Linger.leaving(entity)) {
                    visual.begin = Float.NaN;
                    visual.delay = Visuals.AFTER_LEAVING;
                }
                if (Float.isNaN(visual.begin) || age < visual.begin) {
                    stack.scale(Visuals.UNSEEN, Visuals.UNSEEN, Visuals.UNSEEN);
                    break;
                }
                Entity foe = entity.level().getEntity(visual.otherId);
                // left falls from 1 to 0, carrying the model back from near the opponent and
                // growing it to full size.
                float left = 1f - smooth((age - visual.begin) / visual.ticks);
                if (foe != null) {
                    Vec3 toward = foe.getEyePosition(partialTick).add(0, -0.35, 0)
                            .subtract(entity.getPosition(partialTick));
                    float ride = left * left * 0.7f;
                    stack.translate(toward.x * ride, toward.y * ride, toward.z * ride);
                }
                float ball = 1f - 0.96f * left;
                stack.scale(ball, ball, ball);
            }
            case STOMP -> stomp(entity, visual, elapsed, stack);
            case PATH -> path(entity, visual, elapsed, partialTick, stack);
            default -> {
            }
        }
        if (visual.tilted) {
            // Faint eases the fall in over its ticks. Any other tilted kind is drawn fully fallen
            // at 84 degrees about the horizontal axis perpendicular to the body's facing.
            float fall = visual.kind == Visuals.FAINT ? 1f - (1f - fraction) * (1f - fraction) : 1f;
            float bodyRad = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot) * ((float) Math.PI / 180f);
            stack.mulPose(new Quaternionf().rotationAxis(fall * 84f * ((float) Math.PI / 180f),
                    -Mth.sin(bodyRad), 0f, Mth.cos(bodyRad)));
        }
    }

    private static void lunge(AbstractClientEntity entity, Visual visual, float elapsed,
                              float lead, float partialTick, PoseStack stack) {
        Entity foe = entity.level().getEntity(visual.otherId);
        Vec3 toward = direction(entity, visual, partialTick);
        // With no opponent, the gap defaults to 3 blocks and the opponent width to 1.
        double gap = foe == null ? 3.0 : Math.sqrt(square(foe.getX() - entity.getX()) + square(foe.getZ() - entity.getZ()));
        // Example: gap 5, front reach 0.6 and opponent width 1 give push = 5 - 0.6 - 0.5 - 0.1 =
        // 3.8. The result is clamped to 0.5..7.
        double push = Mth.clamp(gap - front(entity, toward, partialTick) - (foe == null ? 1f : foe.getBbWidth()) * 0.5 - 0.1, 0.5, 7.0);

        double depth;
        float rise;
        float lean;
        // For that push, dip = min(0.35, 0.456) = 0.35.
        double dip = Math.min(0.35, push * 0.12);
        if (elapsed < Visuals.WINDUP) {
            float coil = Math.max(lead, smooth(elapsed / Visuals.WINDUP));
            depth = -dip * coil;
            rise = 0f;
            lean = -7f * coil;
        } else if (elapsed < HIT) {
            float progress = (elapsed - Visuals.WINDUP) / (HIT - Visuals.WINDUP);
            // At progress 1, depth reaches exactly push, so the strike joins the hold without a
            // jump.
            depth = -dip + (push + dip) * progress * progress;
            rise = Mth.sin((float) Math.PI * progress) * 0.22f;
            lean = -7f + 21f * progress;
        } else if (elapsed < HIT_HOLD + visual.stay) {
            float hold = Math.min(1f, (elapsed - HIT) / (HIT_HOLD - HIT));
            // During the hold the body backs off by 8% of push while the lean returns to upright.
            depth = push * (1.0 - 0.08 * hold);
            rise = 0f;
            lean = 14f * (1f - hold);
        } else {
            // The rebound returns from 92% of push to 0 with a small hop; the max guard keeps the
            // divisor at least 1.
            float rebound = smooth((elapsed - HIT_HOLD - visual.stay) / Math.max(1f, visual.ticks - HIT_HOLD - visual.stay));
            depth = push * 0.92 * (1.0 - rebound);
            rise = Mth.sin((float) Math.PI * rebound) * 0.3f;
            lean = 0f;
        }

        // Clipped lunges keep the full travel but halve the hop and cut the lean to 35%.
        if (visual.clip) {
            rise *= 0.5f;
            lean *= 0.35f;
        }
        stack.translate(toward.x * depth, rise, toward.z * depth);
        lean(stack, toward, lean);
    }

    private static void carried(AbstractClientEntity entity, Visual visual, float partialTick,
                                PoseStack stack) {
        if (visual.keys == null) {
            return;
        }
        // Track time stops advancing at rest, so a fallen or recalled body holds the pose the
        // track had at that time.
        float t = Math.min(entity.tickCount + partialTick - visual.pathStart, visual.rest);
        path(entity, visual, t, partialTick, stack);
    }

    /**
     * Key layout: [0] time, [1] share of the gap between bodies, [2] rise in body heights, [3]
     * side offset in body widths, [4] lean degrees, [5] yaw degrees, [6] scale, [7] ease flag, [8]
     * extra rise, [9] share of the gap to the opponent's near side, [10] fixed forward offset.
     */
    private static void path(AbstractClientEntity entity, Visual visual, float elapsed,
                             float partialTick, PoseStack stack) {
        float[][] keys = visual.keys;
        if (keys == null) {
            return;
        }
        float[] last = keys[keys.length - 1];
        float[] pose = new float[10];
        if (elapsed <= keys[0][0]) {
            pose = pathValue(keys[0]);
        } else if (elapsed >= last[0]) {
            pose = pathValue(last);
        } else {
            int i = 1;
            // Keys are walked in order; the loop stops because elapsed is below the last key's
            // time here.
            while (keys[i][0] < elapsed) {
                i++;
            }
            float[] from = pathValue(keys[i - 1]);
            pose = pathValue(keys[i]);
            // The guard keeps two keys with equal times from dividing by zero.
            float k = (elapsed - from[0]) / Math.max(0.001f, pose[0] - from[0]);
            // The ease flag of the key being approached picks smoothstep below 0.5 and linear
            // interpolation otherwise.
            if (keys[i][7] < 0.5f) {
                k = smooth(k);
            }
            // Every channel but the time is interpolated.
            for (int j = 1; j < 10; j++) {
                pose[j] = from[j] + (pose[j] - from[j]) * k;
            }
        }

        Entity foe = entity.level().getEntity(visual.otherId);
        Vec3 toward = direction(entity, visual, partialTick);
        double gap = foe == null ? 3.0
                : Math.sqrt(square(foe.getX() - entity.getX()) + square(foe.getZ() - entity.getZ()));
        double stuff = foe == null ? 1f : foe.getBbWidth();
        // Forward distance: a fraction of the gap between the two bodies, a
        // fraction of the gap to the opponent's near side, plus a fixed offset.
        double forward = Math.max(0.0, gap - entity.getBbWidth() * 0.5 - stuff * 0.5 - 0.1) * pose[1]
                + Math.max(0.0, gap - stuff * 0.5) * pose[8] + pose[9];
        // After pathValue, pose[7] holds key[8], the extra rise in blocks.
        double rise = entity.getBbHeight() * pose[2] + pose[7];
        double side = entity.getBbWidth() * pose[3];
        // The side offset runs along (-toward.z, toward.x), a quarter turn from the facing line.
        stack.translate(toward.x * forward - toward.z * side, rise,
                toward.z * forward + toward.x * side);
        if (Math.abs(pose[5]) > 0.01f) {
            // Yaw turns about the vertical axis, with a negative sign on the key's degrees.
            stack.mulPose(new Quaternionf().rotationY(-pose[5] * ((float) Math.PI / 180f)));
        }
        lean(stack, toward, pose[4]);
        if (Math.abs(pose[6] - 1f) > 0.001f) {
            stack.scale(pose[6], pose[6], pose[6]);
        }
    }

    /**
     * Projects the head or mouth locator onto the facing line to get how far the body reaches
     * forward. The result is clamped between half the width and half the width plus 2.5, and half
     * the width is used when no locator resolves.
     */
    private static double front(AbstractClientEntity entity, Vec3 toward, float partialTick) {
        double fallback = entity.getBbWidth() * 0.5;
        if (entity.getSpecies() == null) {
            return fallback;
        }
        String species = entity.getSpecies().getName().toLowerCase(java.util.Locale.ROOT);
        Locators.Anchor anchor = Locators.resolve(entity, species, "head", partialTick);
        if (anchor == null) {
            anchor = Locators.resolve(entity, species, "mouth", partialTick);
        }
        if (anchor == null) {
            return fallback;
        }
        Vec3 root = entity.getPosition(partialTick);
        double ahead = (anchor.position().x - root.x) * toward.x + (anchor.position().z - root.z) * toward.z;
        return Mth.clamp(ahead, fallback, fallback + 2.5);
    }

    private static void cast(AbstractClientEntity entity, Visual visual, float elapsed,
                             float lead, float partialTick, PoseStack stack) {
        Vec3 toward = direction(entity, visual, partialTick);
        // Length of the cast's wind-up.
        float cast = 4.5f;

        double step;
        float lean;
        // Cast phases: coil back 0.3 blocks over 4.5 ticks, step to 0.4 forward by contact, ease
        // to 0.28 through the hold, then settle back to zero.
        if (elapsed < cast) {
            float coil = Math.max(lead, smooth(elapsed / cast));
            step = -0.3 * coil;
            lean = -10f * coil;
        } else if (elapsed < HIT) {
            float t = (elapsed - cast) / (HIT - cast);
            // At t = 1, step is 0.4 and lean is 13, matching where the hold starts.
            step = -0.3 + 0.7 * t;
            lean = -10f + 23f * t;
        } else if (elapsed < CAST_HOLD + visual.stay) {
            float hold = Math.min(1f, (elapsed - HIT) / (CAST_HOLD - HIT));
            step = 0.4 - 0.12 * hold;
            lean = 13f - 3f * hold;
        } else {
            float settle = smooth((elapsed - CAST_HOLD - visual.stay) / Math.max(1f, visual.ticks - CAST_HOLD - visual.stay));
            step = 0.28 * (1.0 - settle);
            lean = 10f * (1f - settle);
        }
        stack.translate(toward.x * step, 0, toward.z * step);
        lean(stack, toward, lean);
    }

    private static void stomp(AbstractClientEntity entity, Visual visual, float elapsed,
                              PoseStack stack) {
        // Hop height scales with body height: height 2 gives 0.9, clamped to 0.45..1.1.
        float scale = Mth.clamp(entity.getBbHeight() * 0.45f, 0.45f, 1.1f);
        float rise;
        float squash;
        // Phases: crouch for 1.5 ticks, rise for 1.5, fall for 1.5, hold the landing squash until
        // 6.5, then recover by the end.
        if (elapsed < 1.5f) {
            rise = 0f;
            squash = 0.10f * smooth(elapsed / 1.5f);
        } else if (elapsed < 3.0f) {
            float t = (elapsed - 1.5f) / 1.5f;
            rise = scale * (1f - (1f - t) * (1f - t));
            squash = 0.10f - 0.16f * t;
        } else if (elapsed < 4.5f) {
            float t = (elapsed - 3.0f) / 1.5f;
            rise = scale * (1f - t * t);
            squash = -0.06f;
        } else if (elapsed < 6.5f) {
            rise = 0f;
            squash = 0.18f;
        } else {
            rise = 0f;
            squash = 0.18f * (1f - smooth((elapsed - 6.5f) / Math.max(1f, visual.ticks - 6.5f)));
        }
        stack.translate(0, rise, 0);
        // Positive squash flattens the body, widening it by half as much as it loses in height;
        // negative squash stretches it.
        stack.scale(1f + squash * 0.5f, 1f - squash, 1f + squash * 0.5f);
    }

    /**
     * Horizontal unit vector toward the opponent. It falls back to the body's yaw when there is no
     * opponent, the opponent is this entity, or they are within 0.01 squared (0.1 blocks) of each
     * other.
     */
    private static Vec3 direction(AbstractClientEntity entity, Visual visual, float partialTick) {
        Entity foe = entity.level().getEntity(visual.otherId);
        if (foe != null && foe != entity) {
            Vec3 horizontal = new Vec3(foe.getX() - entity.getX(), 0, foe.getZ() - entity.getZ());
            if (horizontal.lengthSqr() > 1.0E-4) {
                return horizontal.normalize();
            }
        }
        float rad = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot) * ((float) Math.PI / 180f);
        return new Vec3(-Mth.sin(rad), 0, Mth.cos(rad));
    }

    // Degrees around the horizontal axis perpendicular to the facing line --
    // (toward.z, -toward.x) is the facing rotated a quarter turn about Y.
    private static void lean(PoseStack stack, Vec3 toward, float degrees) {
        // Positive degrees tip the top of the model toward the facing direction; negative values
        // lean it back, as in the wind-ups.
        if (Math.abs(degrees) < 0.01f) {
            return;
        }
        stack.mulPose(new Quaternionf().rotationAxis(degrees * ((float) Math.PI / 180f),
                (float) toward.z, 0f, (float) -toward.x));
    }

    // A key's time and channels 1-6, then channels 8-10 (zero when absent),
    // leaving out the ease flag at index 7.
    private static float[] pathValue(float[] key) {
        // Keys shorter than 11 entries get zeros for the missing trailing channels.
        return new float[]{key[0], key[1], key[2], key[3], key[4], key[5], key[6],
                key.length > 8 ? key[8] : 0f, key.length > 9 ? key[9] : 0f,
                key.length > 10 ? key[10] : 0f};
    }

    // Smoothstep of t clamped to [0, 1]; its slope is zero at both ends.
    private static float smooth(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * Used for horizontal distances between entity positions.
     */
    private static double square(double value) {
        return value * value;
    }
}
