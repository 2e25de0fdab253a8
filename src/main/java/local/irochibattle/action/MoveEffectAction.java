/*
 * Turns a move use into a concrete motion clip, effect key and duration for a battle animation,
 * and hands client playback to MoveEffects. play asks MultiHit for the hit stage and calls
 * resolve, which gathers the inputs from the battle context. choose then consults ClipIndex and
 * EffectIndex to pick the clip and effect and to time them. Later hits of a multi-hit move become
 * a silent wait. auto and placed run the same choose logic without a battle context. The stomp
 * move set is built lazily from the server's battle animation registry and kept in a static field.
 */
package local.irochibattle.action;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimation;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationActionType;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.attack.VerticalStompBattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBackedBattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationInstance;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationPlayback;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.ActiveBattleAnimation;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.BattleAnimationInstance;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.attacks.EffectBase;
import com.pixelmonmod.pixelmon.battles.attacks.specialAttacks.multiTurn.MultiTurnCharge;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.items.heldItems.PowerHerbItem;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import local.irochibattle.ClipIndex;
import local.irochibattle.EffectIndex;
import local.irochibattle.IrochiBattle;
import local.irochibattle.battle.BattleStaging;
import local.irochibattle.battle.MultiHit;
import local.irochibattle.client.MoveEffects;
import local.irochibattle.mixin.AttackIsOneOfConditionAccessor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * animation and effect hold AUTO, NONE, a plain key, or a composite "motion;clip" or "key;type"
 * string built by choose. durationTicks is how long isFinished holds the step, and delayTicks
 * travels with the record to playback.
 */
public record MoveEffectAction(String animation, String effect, int durationTicks, int delayTicks)
        implements ClientBackedBattleAnimationAction {
    public static final String AUTO = "auto";
    public static final String NONE = "none";
    public static final String CONTACT = "motion_contact";
    public static final String RANGED = "motion_ranged";
    public static final String STOMP = "motion_stomp";
    public static final String STATUS = "motion_status";
    public static final String STRIKE = "motion_strike";
    /**
     * The hold used when no clip is found, and the floor for striking motions.
     */
    public static final int MOTION_HIT = 6;
    /**
     * Filled lazily by stomps() and left null until a server is available.
     */
    private static Set<String> stomps;
    /**
     * The server that stomps was built from.
     */
    private static MinecraftServer stompsServer;
    /**
     * Missing fields default to the "special" animation, no effect, 60 ticks and no delay.
     */
    public static final MapCodec<MoveEffectAction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    Codec.STRING.optionalFieldOf("animation", "special").forGetter(MoveEffectAction::animation),
                    Codec.STRING.optionalFieldOf("effect", NONE).forGetter(MoveEffectAction::effect),
                    Codec.INT.optionalFieldOf("duration_ticks", 60).forGetter(MoveEffectAction::durationTicks),
                    Codec.INT.optionalFieldOf("delay_ticks", 0).forGetter(MoveEffectAction::delayTicks))
            .apply(instance, (a, e, d, y) -> new MoveEffectAction(a, e, d, y)));

    /**
     * Upper bound on a duration computed from an effect's timing.
     */
    private static final int MAX_HOLD_TICKS = 100;

    public MoveEffectAction(String animation, String effect, int durationTicks) {
        this(animation, effect, durationTicks, 0);
    }

    @Override
    public MapCodec<? extends BattleAnimationAction> codec() { return CODEC; }

    @Override
    public BattleAnimationActionType<? extends BattleAnimationAction> type() {
        return IrochiBattle.MOVE_EFFECT.get();
    }

    // Later hits of a multi-hit move only wait out the gap to the next hit.
    private MoveEffectAction laterHit(int stage) {
        // Only the part before the first ';' is the effect key, so the type suffix added by choose
        // is dropped.
        String key = effect.split(";", 2)[0];
        EffectIndex.Info info = EffectIndex.find(key);
        int[] hits = info == null ? null : info.hits();
        // Without hit timings, the resolved action is reused unchanged for every hit.
        if (hits == null) return this;
        // Example: hits {10, 30} at stage 1 gives 30 - 10 - 7 - 3 = 10 ticks, and a stage past the
        // last recorded hit waits 0. stage is at least 1 here, so hits[stage - 1] is in range.
        int gap = stage < hits.length ? (hits[stage] - hits[stage - 1] - 7) - 3 : 0;
        return new MoveEffectAction(NONE, NONE, Math.max(0, gap));
    }

    @Override
    public ActiveBattleAnimation play(BattleAnimationContext context) {
        // A positive stage means an earlier hit of the same move has already played.
        int stage = MultiHit.started(context);
        MoveEffectAction resolved = resolve(context);
        return new ClientBattleAnimationInstance(stage > 0 ? resolved.laterHit(stage) : resolved, context);
    }

    private MoveEffectAction resolve(BattleAnimationContext context) {
        PixelmonWrapper user = context.user();
        // Without a user there is nothing to look up, so the record plays as loaded.
        if (user == null) return this;
        // An AUTO animation plays nothing unless the controller or the root controller is staged.
        if (AUTO.equals(animation) && !BattleStaging.staged(context.controller())
                && !BattleStaging.staged(context.rootController())) return new MoveEffectAction(NONE, NONE, 0);
        PixelmonWrapper target = context.target();
        // A target that is the user itself does not count as hitting an enemy, which leads
        // motion() to pick the status motion.
        return choose(user.getSpecies().getName().toLowerCase(Locale.ROOT),
                user.getForm() == null ? null : user.getForm().getName(),
                context.attack(), target != null && target != user, charging(context), null, false, false);
    }

    /**
     * Leaves both animation and effect to choose, for callers without a battle context.
     */
    public static MoveEffectAction auto(String speciesFolder, String form, Attack attack, boolean hitsEnemy,
                                        boolean charging) {
        return new MoveEffectAction(AUTO, AUTO, 0).choose(speciesFolder, form, attack, hitsEnemy, charging, null, false, false);
    }

    public static MoveEffectAction placed(String speciesFolder, String form, Attack attack, boolean charging,
                                          String animation, String effectSpec, boolean holdToMotionEnd) {
        // An effect spec of NONE keeps the effect off entirely, while any other spec is forced as
        // the effect key. Placed actions always count as hitting an enemy, and choose turns their
        // contact motion into a strike.
        boolean hand = NONE.equals(effectSpec);
        return new MoveEffectAction(animation == null ? AUTO : animation,
                hand ? NONE : AUTO, 0)
                .choose(speciesFolder, form, attack, true, charging,
                        hand ? null : effectSpec,
                        true, holdToMotionEnd);
    }

    // Picks the motion clip and effect key for the move and works out how long they run.
    private MoveEffectAction choose(String speciesFolder, String form, Attack attack, boolean hitsEnemy,
                                    boolean charging, String effectKeyOverride, boolean placed,
                                    boolean holdToMotionEnd) {
        // A non-AUTO animation names the clip directly.
        boolean hand = !AUTO.equals(animation);
        String motion = charging ? STATUS : motion(attack, hitsEnemy);
        if (placed && CONTACT.equals(motion)) motion = STRIKE;
        String moveKey = attack != null && attack.getMove() != null
                ? EffectIndex.key(attack.getMove().getAttackName()) : null;
        // A species clip named after the move wins over the generic motion clips, except when the
        // clip is set by hand or the move is charging.
        boolean ownClip = !hand && !charging && moveKey != null && ClipIndex.find(speciesFolder, form, moveKey) != null;
        if (ownClip && CONTACT.equals(motion)) motion = STRIKE;
        boolean striking = CONTACT.equals(motion) || STRIKE.equals(motion);
        String clip = ownClip ? moveKey : hand ? animation : clip(motion);
        ClipIndex.Info info = clip == null ? null : ClipIndex.find(speciesFolder, form, clip);
        // anim is just the motion when the species and form have no such clip, otherwise
        // "motion;clip".
        String anim = info == null ? motion : motion + ";" + clip;
        // Example: a striking clip with hold 3 is raised to 6, while one with hold 9 keeps 9. A
        // non-striking clip keeps its own hold, even below 6.
        int hold = info == null ? MOTION_HIT : striking ? Math.max(MOTION_HIT, info.hold()) : info.hold();
        // When this record's effect is not AUTO, no effect is chosen, only the motion and its
        // hold.
        if (!AUTO.equals(effect)) return new MoveEffectAction(anim, NONE, hold);
        // The move type's registry path becomes the effect suffix. It falls back to "normal" when
        // there is no attack or the type has no registry key.
        String type = attack == null ? "normal"
                : attack.getType().unwrapKey().map(key -> key.location().getPath()).orElse("normal");
        String fxKey = attack != null && attack.getMove() != null
                ? EffectIndex.key(attack.getMove().getAttackName()) : "";
        // A species-specific effect takes precedence over the move's shared one.
        if (EffectIndex.find(fxKey + "_" + speciesFolder) != null) fxKey = fxKey + "_" + speciesFolder;
        // An explicit override replaces even the species-specific key.
        if (effectKeyOverride != null) fxKey = effectKeyOverride;
        if (charging) {
            // Charge turns play only the charge variant of the effect, and when none exists the
            // motion plays alone.
            fxKey = EffectIndex.charge(fxKey);
            if (EffectIndex.find(fxKey) == null) return new MoveEffectAction(anim, NONE, hold);
        }
        EffectIndex.Info fx = EffectIndex.find(fxKey);
        if (fx != null) {
            int delay = 0;
            if (info != null) {
                // impact is the tick where the effect lands: the end of its motion span for
                // non-striking moves that have one, otherwise its hit tick. delay shifts the
                // effect so that impact lines up with motionAt plus the clip's hold. Example:
                // motionAt 2, hold 10 and hit tick 8 give a delay of 4.
                int impact = !striking && fx.motionTicks() > 0 ? fx.motionAt() + fx.motionTicks() : fx.hitTick();
                delay = Math.max(0, fx.motionAt() + info.hold() - impact);
            }
            // Continuing the example, hit tick 8 plus delay 4 gives 12 ticks. The total is clamped
            // between 4 and MAX_HOLD_TICKS.
            int end = holdToMotionEnd && fx.motionTicks() > 0 ? fx.motionAt() + fx.motionTicks() : fx.hitTick();
            return new MoveEffectAction(anim, fxKey + ";" + type, Math.max(4, Math.min(MAX_HOLD_TICKS, end + delay)), delay);
        }
        // A status motion with no known effect shows none, while an attacking move falls back to
        // the generic effect of its type.
        if (STATUS.equals(motion)) return new MoveEffectAction(anim, NONE, hold);
        return new MoveEffectAction(anim, "generic_move;" + type, hold);
    }

    /**
     * Only a non-status attack aimed at an enemy gets an attacking motion. Contact moves strike,
     * and moves flagged as stomps in EffectIndex or found in the registry set stomp. The rest,
     * including attacks without a move, are ranged.
     */
    private static String motion(Attack attack, boolean hitsEnemy) {
        if (attack != null && hitsEnemy && attack.getAttackCategory() != AttackCategory.STATUS) {
            if (attack.getMove() == null) return RANGED;
            if (attack.getMove().getMakesContact()) return CONTACT;
            String key = EffectIndex.key(attack.getMove().getAttackName());
            EffectIndex.Info info = EffectIndex.find(key);
            return info != null && info.stomp() || stomps().contains(key) ? STOMP : RANGED;
        }
        return STATUS;
    }

    // True while the move is on its charge turn, unless a Power Herb skips it.
    private static boolean charging(BattleAnimationContext context) {
        Attack attack = context.attack();
        PixelmonWrapper user = context.user();
        PixelmonWrapper target = context.target();
        if (attack == null || user == null || target == null) return false;
        // Any runtime failure while inspecting the effects is logged with the move name and
        // treated as not charging.
        try {
            for (EffectBase base : attack.getEffects()) {
                if (base instanceof MultiTurnCharge charge && charge.isCharging(user, target)) {
                    // The first charging multi-turn effect decides the result.
                    return !(user.getUsableHeldItem() instanceof PowerHerbItem);
                }
            }
            return false;
        } catch (RuntimeException e) {
            IrochiBattle.LOGGER.warn("\uae30 \ubaa8\uc73c\ub294 \ud134\uc778\uc9c0 \uc54c\uc544\ub0b4\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4: {}",
                    attack.getMove() == null ? "?" : attack.getMove().getAttackName(), e);
            return false;
        }
    }

    // Moves whose registered battle animations use a vertical stomp, cached for the running server.
    private static Set<String> stomps() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (stomps != null && server == stompsServer) return stomps;
        // Without a running server, an empty set is returned but not cached, so a later call tries
        // again.
        if (server == null) return Set.of();
        Set<String> set = new HashSet<>();
        server.registryAccess().registry(BattleAnimation.REGISTRY).ifPresent(registry -> {
            for (BattleAnimation battleAnimation : registry) {
                // An animation counts only if it has a vertical stomp step and its condition lists
                // specific attacks.
                if (battleAnimation.actions().stream()
                        .noneMatch(action -> action.action() instanceof VerticalStompBattleAnimationAction)) continue;
                if (battleAnimation.condition() instanceof AttackIsOneOfConditionAccessor accessor) {
                    for (ResourceLocation location : accessor.irochiBattle$attacks()) {
                        set.add(EffectIndex.key(location.getPath()));
                    }
                }
            }
        });
        // A missing registry also caches an empty set, so the lookup is not repeated.
        stomps = set;
        stompsServer = server;
        return set;
    }

    /**
     * Maps a motion to its generic clip name, and STOMP has none.
     */
    private static String clip(String motion) {
        switch (motion) {
            case CONTACT:
            case STRIKE:
                return "physical";
            case RANGED:
                return "special";
            case STATUS:
                return "status";
            default:
                return null;
        }
    }

    @Override
    public ClientBattleAnimationPlayback play(ClientBattleAnimationContext context) {
        return MoveEffects.play(this, context);
    }

    @Override
    public boolean isFinished(BattleAnimationInstance instance) {
        // Prefers the duration of the action the instance holds, which for instances built by play
        // is the resolved or later-hit copy. This keeps the record loaded from data from deciding
        // when a resolved move ends.
        int hold = instance.action() instanceof MoveEffectAction runtime ? runtime.durationTicks : durationTicks;
        return instance.ticks() >= hold;
    }
}
