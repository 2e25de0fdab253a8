/*
 * Plays battle move animations on the client and decides when battle messages may show. play and
 * field turn a MoveEffectAction into an Effect that tick advances each game tick: it may wait for
 * another user's effect in the same view, then begins its clip or motion and effect timeline. For
 * battle effects, arrived and play record arrivals and starts that pair pairs by time, and gate
 * uses these to hold a message until its effect has begun, or until an earlier effect has finished
 * and its target has settled. Pairing state is guarded by the class lock, while ACTIVE is read and
 * changed without it.
 */
package local.irochibattle.client;

import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationSubject;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationPlayback;
import com.pixelmonmod.pixelmon.battles.tasks.BattleMessagePacket;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import local.irochibattle.ClipIndex;
import local.irochibattle.EffectIndex;
import local.irochibattle.IrochiBattle;
import local.irochibattle.action.MoveEffectAction;
import local.irochibattle.action.SendOutAction;
import local.irochibattle.client.fx.Fx;
import local.irochibattle.client.fx.FxDebug;
import local.irochibattle.client.fx.Timeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Client-side playback of move animations and effects in battle.
 * <p>
 * Battle messages are paired with the move effects that announce them, so {@code gate} can hold a
 * message back until its effect has begun, or until an earlier hit's target has settled.
 */
public final class MoveEffects {
    /**
     * Checked once when the class loads: debug logging and markers are on only while a file named
     * irochibattle-debug exists in the config directory.
     */
    private static final boolean DEBUG = Files.exists(FMLPaths.CONFIGDIR.get().resolve("irochibattle-debug"));

    private static final int SEND_OUT_WAIT_TICKS = 60; // 3s at most before a send-out stops waiting for its entity.
    // Motion lengths used when the user has no clip for the move.
    private static final int LUNGE_TICKS = 18;
    private static final int CAST_TICKS = 19;
    private static final int STOMP_TICKS = 16;
    private static final int POSE_TICKS = 12;
    private static final int RECOIL_TICKS = 10;
    /** Ticks counted by {@link #tick()}: the time base for pairing and gating. */
    private static long clock;
    /** Serial of the latest effect started by {@code play}. */
    private static int serial;
    /** How many battle messages have arrived so far. */
    private static long arrivals;

    private MoveEffects() {
    }

    /** One move effect's start, recorded the moment {@code play} reads it. */
    private static final class Start {
        /**
         * The clock tick the start was recorded on; pair measures arrival times against it.
         */
        final long at;
        /** How many messages had already arrived when this one started: earlier ones are preferred when pairing. */
        final long mark = arrivals;
        BattleMessagePacket message; // the message paired with this start
        boolean begun; // true once its effect begins
        Effect effect; // its own playback

        Start(long at) {
            this.at = at;
        }
    }

    /**
     * One message's arrival: at is the clock tick, order its place in arrival order (compared with
     * Start.mark), and after the effect serial current then, 0 if no battle effect had started.
     */
    private record Arrival(BattleMessagePacket message, long at, long order, int after) {
    }

    /**
     * Arrivals and starts older than REMEMBER_TICKS are dropped each time pair runs.
     */
    private static final List<Arrival> ARRIVALS = new ArrayList<>();
    private static final List<Start> STARTS = new ArrayList<>();
    /** Every message seen lately, by identity, with the effect serial that was current on its arrival. */
    private static final Map<BattleMessagePacket, Arrival> TAGS = new IdentityHashMap<>();
    /** Move effects started most recently, looked up by serial from {@code gate}. */
    private static final List<Effect> RECENT = new ArrayList<>();
    /** How far an arrival may lie before or after a start and still pair with it. */
    private static final int ANNOUNCE_BEFORE = 1, ANNOUNCE_AFTER = 3;
    /** How long an arrival and a start are kept for pairing. */
    private static final int REMEMBER_TICKS = 200;
    /** How long a message's tag is kept once the map grows. */
    private static final int TAG_TICKS = 2400;
    /**
     * play drops the oldest effect past this count, so gate can only trace a message back to one
     * of the last 24 battle effects.
     */
    private static final int RECENT_LIMIT = 24;
    /** Ticks after the hold with no drop seen before the target counts as settled. */
    private static final int NO_DROP_TICKS = 12;
    /** Extra ticks a running timeline keeps an effect unfinished. */
    private static final int TIMELINE_GRACE_TICKS = 30;
    /** Longest an effect waits for another one in the same view before it begins anyway. */
    private static final int MAX_WAIT_TICKS = 80;

    /**
     * Records a battle message's arrival and tries to pair it with a recent start.
     */
    public static synchronized void arrived(Object message) {
        // Anything but a BattleMessagePacket is ignored and never gated.
        if (!(message instanceof BattleMessagePacket msg))
            return;
        // arrivals++ hands out orders 0, 1, 2, …; a Start made later gets the new count as its
        // mark, so this arrival counts as before it.
        Arrival arrival = new Arrival(msg, clock, arrivals++, serial);
        ARRIVALS.add(arrival);
        TAGS.put(msg, arrival);
        // Pruning runs only once the map passes 256 entries, and removes only tags older than
        // TAG_TICKS, so the map can stay above 256.
        if (TAGS.size() > 256) {
            TAGS.values().removeIf(a -> clock - a.at > TAG_TICKS);
        }
        // Pairing again here lets a start recorded a tick or two earlier claim this message.
        pair();
    }

    /**
     * Pairs each start that still lacks a message with an arrival close to it that no start owns yet,
     * preferring the latest one that arrived before the start over the first one after it.
     */
    private static synchronized void pair() {
        // Pruning first keeps stale arrivals from pairing with newer starts.
        ARRIVALS.removeIf(a -> clock - a.at > REMEMBER_TICKS);
        STARTS.removeIf(s -> clock - s.at > REMEMBER_TICKS);
        for (Start start : STARTS) {
            if (start.message != null)
                continue;
            Arrival before = null, after = null;
            for (Arrival arrival : ARRIVALS) {
                // Window check: a start on clock 100 accepts arrivals on ticks 99 to 103.
                // announces sees pairs made earlier in this same loop, so a message goes to one
                // start at most.
                if (arrival.at < start.at - ANNOUNCE_BEFORE || arrival.at > start.at + ANNOUNCE_AFTER
                        || announces(arrival.message))
                    continue;
                // ARRIVALS is in arrival order, so overwriting before leaves the latest earlier
                // arrival, while after keeps only the first later one.
                if (arrival.order < start.mark) {
                    before = arrival; // keep the latest of the earlier arrivals
                } else if (after == null) {
                    after = arrival;
                }
            }
            Arrival chosen = before != null ? before : after;
            if (chosen != null)
                start.message = chosen.message;
        }
    }

    /** Whether some start already owns this message. */
    private static synchronized boolean announces(BattleMessagePacket message) {
        // Compares by identity, as TAGS does, so equal but distinct packets are kept apart.
        for (Start start : STARTS) {
            if (start.message == message)
                return true;
        }
        return false;
    }

    /**
     * Whether a battle message may be shown now: for a message paired with a start, once that start's
     * effect has begun; for a message that arrived just after an effect, once that effect is finished and
     * its target has settled. {@code null} when no effect has a say.
     */
    public static synchronized Boolean gate(BattleMessagePacket message) {
        // A paired message waits only for its own effect to begin; an effect that ended or was cut
        // before beginning lets it through too.
        for (Start start : STARTS) {
            if (start.message != message)
                continue;
            if (start.effect != null)
                return start.effect.begun || start.effect.gone;
        }
        Arrival arrival = TAGS.get(message);
        // A tag whose serial is 0 (no battle effect yet) or whose effect has left RECENT has no
        // source, and gate leaves the decision to its caller.
        Effect source = arrival == null || arrival.after <= 0 ? null : recent(arrival.after);
        if (source == null)
            return null;
        // While the source is unfinished the message is held, even one that will later prove to
        // have arrived too late for it to have a say.
        if (!source.finished())
            return false;
        // Example: an effect made on tick 50 has a say over arrivals up to tick 53; one arriving
        // on tick 54 gets null.
        if (arrival.at - source.created > 3)
            return null; // arrived well after the effect was made: it has no say over this one
        if (!source.settled())
            return false;
        // Once settled, true only when HitTiming.fallen reports the struck Pokémon fallen;
        // otherwise null, so the caller decides.
        return source.targetPokemon != null && HitTiming.fallen(source.targetPokemon) ? true : null;
    }

    private static Effect recent(int serial) {
        // Searches newest first; serials rise with each battle effect, so the first match is the
        // only one.
        for (int i = RECENT.size() - 1; i >= 0; i--) {
            if (RECENT.get(i).serial == serial)
                return RECENT.get(i);
        }
        return null;
    }

    public static ClientBattleAnimationPlayback play(
            MoveEffectAction action,
            ClientBattleAnimationContext ctx) {
        ClientLevel level = ctx.minecraft().level;
        Entity user = ctx.entity(BattleAnimationSubject.USER);
        Entity target = ctx.entity(BattleAnimationSubject.TARGET);
        // Animation "none" skips the whole action, its effect included, unlike field which needs
        // both to be "none".
        if (level == null || user == null || "none".equals(action.animation()))
            return ClientBattleAnimationPlayback.NONE;
        Object view = Views.current();
        // In a view the effect plays apart: serial 0, no start in STARTS, so it never pairs with
        // or gates a message.
        if (view != null)
            return new Playback(apart(level, user, target, action, view, 0));
        Start start = new Start(clock);
        Effect effect;
        synchronized (MoveEffects.class) {
            // ++serial makes battle serials start at 1, keeping 0 for effects played apart, which
            // gate's after <= 0 check skips.
            effect = new Effect(level, user, target, action, start, ++serial, null, 0);
            start.effect = effect;
            STARTS.add(start);
            RECENT.add(effect);
            if (RECENT.size() > RECENT_LIMIT)
                RECENT.remove(0);
            // Pairing at once lets an arrival recorded a tick before this start claim it.
            pair();
        }
        if (DEBUG)
            IrochiBattle.LOGGER.info("[fx] play #{} {} effect={} hold={} delay={} user={} target={} gt={}", effect.serial, action.animation(),
                    action.effect(), action.durationTicks(), action.delayTicks(), user.getName().getString(),

                    target == null ? "-" : target.getName().getString(), FreeView.gameTime());
        // The effect does nothing until tick advances it; begin runs on its first tick that is not
        // spent waiting.
        ACTIVE.add(effect);
        // The battle playback finishes once the hold time passes, while the effect itself may keep
        // running in ACTIVE.
        return new Playback(effect);
    }

    /**
     * Plays a move's animation and effect apart from the battle playback, skipping its start by
     * the hold time less {@code tick}.
     */
    public static void field(Entity user, Entity target, MoveEffectAction action, int tick) {
        ClientLevel level = Minecraft.getInstance().level;
        // Skips users in another level, and actions that have neither an animation nor an effect.
        if (level == null || user == null || user.level() != level
                || "none".equals(action.animation()) && "none".equals(action.effect()))
            return;
        // The skip is the part of the hold already past: hold 20 at tick 15 skips 5 ticks; a tick
        // at or past the hold skips nothing. The new Object is a view no other effect shares, so
        // this effect never waits on another.
        apart(level, user, target, action, new Object(), Math.max(0, action.durationTicks() - tick));
    }

    private static Effect apart(ClientLevel level, Entity user, Entity target, MoveEffectAction action, Object view,
            int skip) {
        // Serial 0 and a Start that never enters STARTS keep this effect out of pairing, RECENT
        // and gate.
        Effect effect = new Effect(level, user, target, action, new Start(clock), 0, view, skip);
        if (DEBUG)
            IrochiBattle.LOGGER.info("[fx] play apart {} effect={} hold={} delay={} user={} target={} gt={}", action.animation(), action.effect(),
                    action.durationTicks(), action.delayTicks(), user.getName().getString(),

                    target == null ? "-" : target.getName().getString(), FreeView.gameTime());
        ACTIVE.add(effect);
        return effect;
    }

    /**
     * Waits until the sent-out Pokémon is there and no longer hidden, then starts its send-out visuals;
     * finishes once started, stopped, or after {@link #SEND_OUT_WAIT_TICKS}.
     */
    public static ClientBattleAnimationPlayback sendOut(SendOutAction action, ClientBattleAnimationContext ctx) {
        // Polls the target every tick, since it may not be loaded or may still be hidden when the
        // action starts.
        return new ClientBattleAnimationPlayback() {
            private int age;
            private boolean started;
            private boolean stopped;

            @Override
            public void tick() {
                age++;
                if (started)
                    return;
                Entity target = ctx.entity(BattleAnimationSubject.TARGET);
                // Keeps waiting while the target is not a Pixelmon client entity or Linger.hides
                // reports it hidden.
                if (!(target instanceof AbstractClientEntity apart) || Linger.hides(target))
                    return;
                started = true;
                // A trainer is only looked up for a PixelmonEntity in a loaded level; -1 tells
                // Visuals there is none.
                Entity trainer = target instanceof PixelmonEntity pixelmon && ctx.minecraft().level != null
                        ? Linger.trainer(ctx.minecraft().level, pixelmon)
                        : null;
                Visuals.sentOut(target.getId(), trainer == null ? -1 : trainer.getId(), 0);
            }

            @Override
            public void stop() {
                stopped = true;
            }

            @Override
            public boolean isFinished() {
                // With a limit of 60 it gives up on the 61st tick if the target never showed.
                return stopped || started || age > SEND_OUT_WAIT_TICKS;
            }
        };
    }

    /** The species name in lower case. */
    private static String species(AbstractClientEntity entity) {
        return entity.getSpecies().getName().toLowerCase(Locale.ROOT);
    }

    /** Starts the named clip on the Pokémon now; null when it has none. */
    private static PoseLayers.Clip animate(AbstractClientEntity pokemon, String move) {
        PoseLayers.Clip clip = PoseLayers.find(pokemon, move);
        if (clip != null)
            PoseLayers.start(pokemon, clip);
        return clip;
    }

    /** The user of the latest begun effect aimed at this entity, or null. */
    public static Entity attackerOf(Entity target) {
        // ACTIVE grows at the end, so scanning backward finds the most recent effect; self-aimed
        // effects and removed users are passed over.
        for (int attack = ACTIVE.size() - 1; attack >= 0; attack--) {
            Effect effect = ACTIVE.get(attack);
            if (effect.begun && effect.target == target && effect.user != target && !effect.user.isRemoved())
                return effect.user;
        }
        return null;
    }

    /** Whether the entity is the user or the target of an unfinished effect. */
    public static boolean involved(Entity mon) {
        for (Effect effect : ACTIVE) {
            if (effect.finished())
                continue;
            // Counts the entity as involved as either side of an unfinished effect, as long as
            // that effect's user is still there.
            if ((effect.target == mon || effect.user == mon) && !effect.user.isRemoved())
                return true;
        }
        return false;
    }

    /** Whether an effect aimed at this Pokémon has yet to reach its last hit. */
    public static boolean beforeLastHit(UUID pokemon) {
        for (Effect effect : ACTIVE) {
            // Effects still waiting to begin count as before their last hit.
            if (pokemon.equals(effect.targetPokemon) && effect.beforeLastHit())
                return true;
        }
        return false;
    }

    /** Ends every effect the entity uses and stops its effects, motions and clips. */
    public static void cut(int entityId) {
        // Cut effects are marked gone, so finished and held report true for them from then on,
        // including in RECENT for gate.
        ACTIVE.removeIf(effect -> {
            if (effect.user.getId() != entityId)
                return false;
            effect.gone = true;
            return true;
        });
        ClientLevel level = Minecraft.getInstance().level;
        Entity entity = level == null ? null : level.getEntity(entityId);
        // If the entity is no longer in the level only the effect bookkeeping above is done.
        if (entity == null)
            return;
        Fx.stop(entity);
        Visuals.stop(entityId);
        if (entity instanceof AbstractClientEntity pixelmon)
            PoseLayers.cut(pixelmon);
    }

    /**
     * Plays the struck Pokémon's recoil unless it is already moving or playing a clip; without a recoil
     * clip it gets a plain recoil motion away from the source.
     */
    public static void react(AbstractClientEntity pokemon, Entity source) {
        if (Visuals.moving(pokemon.getId()) || PoseLayers.playing(pokemon))
            return;
        // Passes 6 as the motion kind, as begin passes 3, 4, 5 or 9, aimed from the source entity.
        if (animate(pokemon, "recoil") == null)
            Visuals.start(pokemon.getId(), 6, RECOIL_TICKS, source.getId());
    }

    /**
     * Effects being advanced by tick, in the order they were made; attackerOf relies on that
     * order.
     */
    private static final List<Effect> ACTIVE = new ArrayList<>();
    /** Ticks an effect counts as finished before its cycle ends. */
    private static final int OVERLAP_TICKS = 6;
    /** Ticks after the hit an effect keeps counting as unfinished. */
    private static final int HIT_TAIL_TICKS = 18;

    /** Advances the clock and every active effect by one tick. */
    public static void tick() {
        clock++;
        if (DEBUG)

           FxDebug.tick();
        if (!ACTIVE.isEmpty()) {
            // Iterates a copy so effects can be removed from ACTIVE inside the loop.
            for (Effect effect : new ArrayList<>(ACTIVE)) {
                // Effect.tick returning false ends the effect: it is marked gone so finished and
                // held see it as done.
                if (!effect.tick()) {
                    effect.gone = true;
                    ACTIVE.remove(effect);
                    if (DEBUG && effect.serial > 0) {
                        IrochiBattle.LOGGER.info("[fx] end #{} age={} gt={}", effect.serial, effect.age, FreeView.gameTime());
                    }
                }
            }
        }
        Fx.tick();
        synchronized (MoveEffects.class) {
            for (Effect recent : RECENT) // recent effects keep watching their target after they end
                recent.watch();
        }
    }

    /**
     * One move's playback: waits for other effects in its view, begins once, then ages one tick
     * per tick until its motion, timeline and impact are done.
     */
    private static final class Effect {
        private final ClientLevel level;
        private final Entity user;
        private final Entity target;
        private final AbstractClientEntity pokemon;
        private final MoveEffectAction action;
        private final Start start;
        final int serial;
        /** The clock tick this effect was made on. */
        final long created;
        /** The view this effect plays apart in, or null for the battle's own playback. */
        private final Object view;
        /** The struck Pokémon's id, or null when the move targets its user or no Pokémon. */
        final UUID targetPokemon;
        private long heldAt = -1; // the clock tick the effect first read as held
        private boolean dropSeen; // the target was seen dropping after the hold
        private boolean dropDone; // the target's drop has ended
        private Timeline timeline; // the running effect timeline, if any
        private String effectName;
        private String effectType;
        private boolean generic;
        private EffectIndex.Info info;
        private int length; // the whole cycle in ticks
        private int hit; // the tick the hit lands on
        private final int skip; // ticks trimmed from the start of the effect
        private int timelineAt; // the age at which the timeline starts
        private int timelineAhead; // ticks the timeline is skipped ahead on start
        /**
         * Ticks since begin; ticks spent waiting are not counted here.
         */
        private int age;
        /**
         * Ticks spent waiting on other effects, capped by MAX_WAIT_TICKS.
         */
        private int waited;
        boolean begun;
        /** Set once the effect has ended or been cut. */
        boolean gone;

        Effect(ClientLevel level, Entity user, Entity target, MoveEffectAction action, Start start, int serial,
                Object view, int skip) {
            this.view = view;
            this.skip = skip;
            this.level = level;
            this.user = user;
            this.target = target;
            this.action = action;
            this.start = start;
            this.serial = serial;
            this.created = clock;
            // Null when the user is not a Pixelmon client entity; clips, poses and the debug
            // marker then do not apply.
            this.pokemon = user instanceof AbstractClientEntity apart ? apart : null;
            // Null for self-targeted moves, non-Pixelmon targets and targets with no Pokémon,
            // which makes settled true as soon as the effect is held.
            this.targetPokemon = target == user || !(target instanceof PixelmonEntity apart)
                    || apart.getPokemon() == null ? null : apart.getPokemon().getUUID();
        }

        /** Whether another user's unfinished effect in the same view still plays; given up after {@link #MAX_WAIT_TICKS}. */
        private boolean waiting() {
            // After MAX_WAIT_TICKS ticks of waiting the effect begins regardless.
            if (waited >= MAX_WAIT_TICKS)
                return false;
            for (Effect other : ACTIVE) {
                // Battle effects all share a null view, so they wait on each other; effects with a
                // private view never match another effect.
                if (other != this && other.begun && other.user != user && !other.user.isRemoved()
                        && other.view == view && !other.finished())
                    return true;
            }
            return false;
        }

        boolean finished() {
            if (gone)
                return true;
            if (!begun)
                return false;
            // Example: length 30 and hit 20 give max(30, 38) - 6 = 32, so finished from age 32, or
            // from age 62 while the timeline still runs.
            int lingering = Math.max(length, hit + HIT_TAIL_TICKS) - OVERLAP_TICKS;
            // a running timeline holds the effect a little longer
            return age >= lingering && (timeline == null || age >= lingering + TIMELINE_GRACE_TICKS);
        }

        /**
         * Notes when the effect first reads as held, then follows the target's drop: seen dropping, and
         * done once it stops.
         */
        void watch() {
            // Called every tick for RECENT effects, even ended ones (gone counts as held), so the
            // drop is tracked after the playback is over.
            if (heldAt < 0 && held())
                heldAt = clock;
            if (heldAt < 0 || targetPokemon == null || dropDone)
                return;
            // Drop states go not seen, seen, done; done is set the first tick no drop is reported
            // after one was seen.
            if (HitTiming.dropping(targetPokemon))
                dropSeen = true;
            else if (dropSeen)
                dropDone = true;
        }

        /**
         * Whether the target has settled since the hold: its drop has ended, or none was seen within
         * {@link #NO_DROP_TICKS}.
         */
        boolean settled() {
            if (heldAt < 0)
                return false;
            // Example: held on clock 100 with no drop seen, the target counts as settled from
            // clock 112.
            return targetPokemon == null || dropDone || !dropSeen && clock - heldAt >= NO_DROP_TICKS;
        }

        /** Begins the cycle: starts the user's clip or motion and works out the hit and timeline timing. */
        private void begin() {
            begun = true;
            synchronized (MoveEffects.class) {
                // start.begun is written under the class lock, like the other pairing state.
                start.begun = true;
            }
            // The effect is "name;type", split only at the first ';'; with no ';' the type is
            // "normal".
            String[] effectParts = action.effect().split(";", 2);
            effectName = effectParts[0];
            effectType = effectParts.length > 1 ? effectParts[1] : "normal";
            info = EffectIndex.find(effectName);
            generic = "generic_move".equals(effectName);
            // A negative delay counts as none.
            int lead = Math.max(0, action.delayTicks());
            String[] animParts = action.animation().split(";", 2);
            String kind = animParts[0];
            // Motion kinds passed to Visuals; unknown kinds use 4.
            int motion = switch (kind) {
                case "motion_contact", "physical" -> 3;
                case "motion_strike", "motion_ranged" -> 4;
                case "motion_stomp" -> 9;
                case "motion_status", "status" -> 5;
                default -> 4;
            };
            boolean none = "none".equals(kind);
            // the clip is named after the ';', or is the animation itself unless it is a motion_ kind
            String clipName = none ? null : animParts.length > 1 ? animParts[1] : kind.startsWith("motion_") ? null : kind;
            PoseLayers.Clip clip = clipName != null && pokemon != null ? PoseLayers.find(pokemon, clipName) : null;
            // Contact kinds lunge even when a clip is found; anything without a clip uses a motion
            // instead.
            boolean lunge = clip == null || motion == 3;
            boolean hasEffect = info != null && !generic;
            boolean contact = motion == 3 || "motion_strike".equals(kind);
            // beat is the indexed effect's motion tick less the skip, so it can go negative for
            // effects played apart.
            int beat = (hasEffect ? info.motionAt() : 0) - skip;
            // Example: motionAt 5, motionTicks 10, delay 2, skip 0 give movePoint 17 and lungeAt
            // 11; contact moves and moves without an index entry use the hold time less the skip.
            int movePoint = hasEffect && !contact && info.motionTicks() > 0
                    ? beat + info.motionTicks() + lead
                    : action.durationTicks() - skip;
            int lungeAt = Math.max(0, movePoint - OVERLAP_TICKS);
            int cycle;
            if (none) {
                cycle = 0;
            } else if (clip != null) {
                // The clip starts so that its hold lands on movePoint, but not before beat:
                // movePoint 17, hold 8, beat 5 give clipAt 9.
                int hold = ClipIndex.hold(clip.lengthTicks(), clip.hitTick());
                int clipAt = Math.max(beat, movePoint - hold);
                PoseLayers.start(pokemon, clip, clipAt);
                cycle = clipAt + Math.round(clip.lengthTicks()) + 4;
                if (lunge) {
                    // late is how far the beat pushed the clip past movePoint: beat 12 with the
                    // numbers above gives clipAt 12 and late 3; otherwise it is 0.
                    int late = clipAt + hold - movePoint;
                    Visuals.lunge(user.getId(), target == null ? -1 : target.getId(), LUNGE_TICKS, lungeAt, late);
                    // The cycle must cover the lunge and its return pose, whichever of clip or
                    // lunge ends later.
                    cycle = Math.max(cycle, lungeAt + LUNGE_TICKS + late + POSE_TICKS);
                }
            } else {
                // With no clip the motion length follows the kind: 3 lunges, 4 casts, 9 stomps,
                // any other kind poses.
                int ticks = motion == 3 ? LUNGE_TICKS : motion == 4 ? CAST_TICKS : motion == 9 ? STOMP_TICKS : POSE_TICKS;
                Visuals.start(user.getId(), motion, ticks, target == null ? -1 : target.getId(), lungeAt);
                cycle = lungeAt + ticks + POSE_TICKS;
            }
            length = cycle;
            // The hit uses the indexed effect's hit tick plus the delay, or the hold time without
            // an index entry, both less the skip.
            hit = (hasEffect ? info.hitTick() + lead : action.durationTicks()) - skip;
            // generic effects and non-Pokémon users run the timeline on the action's own timing
            boolean lead3p = generic || pokemon == null;
            // Example for a Pokémon user: delay 3 and skip 10 start the timeline at age 0 and skip
            // it 7 ticks ahead; with skip 0 it starts at age 3.
            timelineAt = generic ? 0 : lead3p ? lead : Math.max(0, lead - skip);
            timelineAhead = lead3p ? 0 : Math.max(0, skip - lead);
            if (DEBUG) {
                IrochiBattle.LOGGER.info("[fx] begin #{} {} waited={} delay={} moment={} hit={} length={} gt={}", serial, action.effect(), waited, lead, movePoint, hit, length, FreeView.gameTime());
            }
        }

        /** Whether this effect has yet to reach its last hit. */
        boolean beforeLastHit() {
            if (gone)
                return false;
            if (!begun)
                return true;
            // a multi-hit effect waits on its last hit, a single-hit one on its hit
            int[] hits = info == null ? null : info.hits();
            // A multi-hit effect's last hit is shifted by the delay and skip like hit; info is
            // null once a timeline fails to start, so hit is used then.
            int end = hits == null ? hit : hits[hits.length - 1] + Math.max(0, action.delayTicks()) - skip;
            return age < end;
        }

        /** Whether the action's hold time has passed. */
        boolean held() {
            // An effect still waiting to begin is never held, so its battle playback stays
            // unfinished while it waits.
            return gone || begun && age >= action.durationTicks();
        }

        boolean tick() {
            // Ends the effect when its user is removed or the client has moved to another level.
            if (user.isRemoved() || Minecraft.getInstance().level != level)
                return false;
            if (!begun) {
                // A waiting tick does not advance age, so all timings count from begin.
                if (waiting()) {
                    waited++;
                    return true;
                }
                begin();
            }
            // The timeline starts once, on the tick age reaches timelineAt; only generic effects
            // and non-Pokémon users hand it the hold time as its length, others pass -1.
            if (timeline == null && info != null && age == timelineAt) {
                timeline = Timeline.start(effectName, user, target, effectType,
                        generic || pokemon == null ? action.durationTicks() - skip : -1, view == null);
                // If the timeline cannot skip ahead by the trimmed ticks it is dropped.
                if (timeline != null && timelineAhead > 0 && !timeline.skip(timelineAhead))
                    timeline = null;

                // Clearing info when no timeline runs stops further start attempts, ends the
                // impact hold below, and sends beforeLastHit to hit.
                info = timeline == null ? null : info;
            }
            age++;
            if (DEBUG && pokemon != null) {
                // Debug marker: an end-rod particle on the user's mouth locator every tick.
                Locators.Anchor mouth = Locators.resolve(pokemon, species(pokemon), "mouth", 1f);
                if (mouth != null)
                    level.addParticle(ParticleTypes.END_ROD, true, mouth.position().x,
                            mouth.position().y, mouth.position().z, 0, 0, 0);
            }
            if (timeline != null && !timeline.tick())
                timeline = null;
            // While an indexed effect waits for its timeline to start, impact keeps the effect
            // alive even past length.
            boolean impact = info != null && timeline == null && age <= timelineAt;
            return timeline != null || impact || age < length;
        }
    }

    /**
     * Handed to the battle animation system; it reports finished once the effect's hold time
     * passes, while the effect itself lives on in ACTIVE.
     */
    private static final class Playback implements ClientBattleAnimationPlayback {
        private final Effect effect;
        private boolean stopped;

        Playback(Effect effect) {
            this.effect = effect;
        }

        @Override
        public void tick() {
            // progression is driven by MoveEffects.tick
        }

        @Override
        public void stop() {
            // Stopping only marks this playback finished; the effect keeps playing until tick ends
            // it or cut removes it.
            stopped = true;
        }

        @Override
        public boolean isFinished() {
            return stopped || effect.held();
        }
    }
}
