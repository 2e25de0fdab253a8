/*
 * Casts the skills of up to three equipped essences and reports skill state to the owning player.
 * cast checks the slot's skill, mana, cooldown and aim, starts a Casting, then charges mana and
 * starts the cooldown. tick advances the running cast each server tick. The Casting reaches the
 * world through world(), which moves the player, raycasts and finds mobs, and reports results
 * through hits(), which applies damage and sends effects to nearby players. Every entry point
 * stores the current ServerPlayer in player first, because both adapters read that field whenever
 * Casting calls them.
 */
package local.irochibattle.field;

import com.pixelmonmod.pixelmon.battles.attacks.Attack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import local.irochibattle.action.MoveEffectAction;
import local.irochibattle.epicfight.gameasset.Animations;
import local.irochibattle.epicfight.network.EpicFightNetworkManager;
import local.irochibattle.epicfight.network.common.AbstractAnimatorControl;
import local.irochibattle.epicfight.network.server.SPAnimatorControl;
import local.irochibattle.epicfight.world.capabilities.EpicFightCapabilities;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import local.irochibattle.net.Net;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

final class Skills {
    static final int SLOTS = 3;
    /**
     * One FieldRules instance is shared by every Skills object and handed to each Casting.
     */
    private static final FieldRules BODY = new FieldRules();
    /**
     * AIM is the least aim ray length, REACH the radius for victims, TELEPORT the move distance
     * above which put teleports, and STEP and DROP how far stand searches above and below a start
     * height.
     */
    private static final double AIM = 4, REACH = 32, TELEPORT = 2, STEP = 0.6, DROP = 1;
    /**
     * Placeholder sent for a slot that has no usable skill.
     */
    private static final Net.TowerState.Slot EMPTY = new Net.TowerState.Slot("", 0, 0, 0);
    private final Fighter fighter;
    private final Casting casting;
    private ServerPlayer player;
    /**
     * Action built by the latest cast; send reads its animation and effect when the shot fires.
     */
    private MoveEffectAction firing;
    /**
     * Pattern being checked inside cast; aimed() uses it to size its ray and is null at all other
     * times.
     */
    private FieldRules.Pattern pending;
    /**
     * Entity id of the mob locked by aimed(), or -1; world().body reads it while a cast runs.
     */
    private int target = -1;
    /**
     * Per slot, the tick when the skill is ready again and the full cooldown length in ticks, both
     * shown in the client slots.
     */
    private final int[] readyAt = new int[SLOTS], cooldown = new int[SLOTS];
    private final Map<FieldRules.Pattern, Attack> attacks = new IdentityHashMap<>();
    /**
     * Last state signature sent, so unchanged state is not sent again.
     */
    private String sent;
    /**
     * Destination of a short move made by velocity, or null.
     */
    private Vec3 moving;

    Skills(Fighter fighter) {
        this.fighter = fighter;
        this.casting = new Casting(BODY, world(), hits());
    }

    /**
     * Nothing is charged unless Casting accepts the cast; mana, cooldown and the animation follow
     * only a non-null Cast.
     */
    void cast(ServerPlayer player, int slot) {
        this.player = player;
        String essence = key(slot);
        TowerRules.Species species = TowerRules.species(essence);
        TowerRules.Skill skill = skill(species);
        FieldRules.Pattern pattern = TowerRules.skillPattern(species);
        int now = Tower.now();
        // A missing skill or pattern, a cast already running, being burrowed, or a slot still
        // cooling down all end the call with nothing changed.
        if (skill == null || pattern == null || casting.now() != null || fighter.hidden || now < readyAt[slot]) return;
        TowerRules rules = TowerRules.get();
        double mana = rules.mana.getOrDefault(skill.mana, 0.0);
        Attack attack = attack(pattern);
        if (fighter.mana < mana || attack == null) return;
        firing = MoveEffectAction.placed(essence, "", attack, false, pattern.clip, pattern.fx(), FieldShape.shot(pattern));
        pending = pattern;
        // target is reset before aiming so a lock from an earlier cast cannot carry over; aimed()
        // sets it again if it hits a mob.
        target = -1;
        // A skill with an aim range needs a mob under the crosshair, and aimed() returns key -1
        // when no mob is hit.
        if (pattern.aim > 0 && aimed().key() < 0) {
            pending = null;
            player.displayClientMessage(Component.literal("대상을 겨눠야 합니다").withStyle(ChatFormatting.RED), true);
            return;
        }
        Casting.Cast cast = casting.cast(pattern, pattern.cast, firing.durationTicks(), now);
        // pending is cleared whether or not the cast started, so later aimed() calls use default
        // reach.
        pending = null;
        if (cast == null) return;
        if (skill.hand) {
            var patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            if (patch != null) EpicFightNetworkManager.sendToAllPlayerTrackingThisEntityWithSelf(
                    new SPAnimatorControl(AbstractAnimatorControl.Action.PLAY_CLIENT, Animations.BIPED_ESSENCE_CAST, patch,
                            0, AbstractAnimatorControl.Layer.COMPOSITE_LAYER, AbstractAnimatorControl.Priority.HIGHEST), player);
        }
        fighter.stir();
        fighter.mana -= mana;
        // Cooldown seconds turn into ticks: 1.5 s with a scale of 1.0 gives round(1.5 * 20 * 1.0)
        // = 30 ticks, so readyAt = now + 30.
        cooldown[slot] = (int) Math.round(rules.cooldown.getOrDefault(skill.cooldown, 0.0) * 20 * fighter.stats.cooldownScale());
        readyAt[slot] = now + cooldown[slot];
        state();
    }

    void tick(ServerPlayer player) {
        this.player = player;
        casting.fly();
        if (casting.now() != null) casting.step(Tower.now());
        // When a cast ends after a short velocity move, velocity is zeroed and hurtMarked is set
        // so the client gets the stop, or the player keeps sliding.
        if (casting.now() == null && moving != null) {
            moving = null;
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = true;
        }
        state();
    }

    /**
     * Unlike stop, also resets every slot cooldown.
     */
    void clear(ServerPlayer player) {
        stop(player);
        Arrays.fill(readyAt, 0);
        Arrays.fill(cooldown, 0);
    }

    void stop(ServerPlayer player) {
        this.player = player;
        casting.clear();
        if (fighter.hidden) {
            fighter.hidden = false;
            Buried.set(player, false);
        }
        // Clearing sent makes the next state() send a full update.
        sent = null;
        firing = null;
        target = -1;
        moving = null;
    }

    /**
     * Builds a signature of everything shown and sends a TowerState only when it differs from the
     * last one.
     */
    private void state() {
        TowerRules rules = TowerRules.get();
        int now = Tower.now();
        int mana = (int) Math.floor(fighter.mana), maxMana = (int) Math.floor(fighter.maxMana());
        List<Net.TowerState.Slot> slots = new ArrayList<>();
        StringBuilder signature = new StringBuilder().append(mana).append('/').append(maxMana);
        for (int i = 0; i < SLOTS; i++) {
            TowerRules.Species species = TowerRules.species(key(i));
            TowerRules.Skill skill = skill(species);
            if (skill == null || TowerRules.skillPattern(species) == null) { slots.add(EMPTY); signature.append("|-"); continue; }
            int cost = (int) Math.ceil(rules.mana.getOrDefault(skill.mana, 0.0));
            int wait = Math.max(0, readyAt[i] - now);
            String type = skill.type == null ? "normal" : skill.type;
            slots.add(new Net.TowerState.Slot(type, wait, cooldown[i], cost));
            // The signature holds readyAt and not the falling wait, so a cooldown sends one update
            // when it starts and one when it ends instead of one per tick.
            signature.append('|').append(type).append(',').append(cost).append(',').append(wait > 0 ? readyAt[i] : 0);
        }
        float highJump = (float) fighter.stats.highJump(), mapRadius = (float) fighter.stats.mapRadius();
        signature.append('|').append(highJump).append(',').append(mapRadius);
        String sig = signature.toString();
        if (sig.equals(sent)) return;
        sent = sig;
        Net.send(player, new Net.TowerState(mana, maxMana, slots, highJump, mapRadius));
    }

    /**
     * Returns null for a slot index out of range or a slot with no essence.
     */
    private String key(int i) { return i >= 0 && i < SLOTS && i < fighter.essences.size() ? fighter.essences.get(i) : null; }

    private static TowerRules.Skill skill(TowerRules.Species species) {
        return species == null || species.essence == null ? null : species.essence.skill;
    }

    /**
     * Finds the worn species whose skill pattern is this exact object (==), so hits are credited
     * only to a skill still worn.
     */
    private TowerRules.Species owner(FieldRules.Pattern pattern) {
        for (TowerRules.Species species : fighter.worn)
            if (TowerRules.skillPattern(species) == pattern) return species;
        return null;
    }

    /**
     * Attack objects are cached by pattern identity; an Attack whose move is not found stays
     * cached but is reported as null every time.
     */
    private Attack attack(FieldRules.Pattern pattern) {
        Attack attack = attacks.computeIfAbsent(pattern, p -> new Attack(p.move));
        return attack.getMove() == null ? null : attack;
    }

    private static Casting.Body body(Mobs.Mob mob) {
        return new Casting.Body(mob.enemy.body.getId(), mob.enemy.body.position(), mob.enemy.body.getBoundingBox());
    }

    /**
     * The adapter reads player, moving and casting at call time, which is why it can be made in
     * the constructor before any player is known.
     */
    private Casting.World world() {
        return new Casting.World() {
            // While a short move is under way, its destination counts as the feet, so later steps
            // start from where the player is headed.
            public Vec3 feet() { return moving != null ? moving : player.position(); }
            public void face(float ignored) { }
            public float yaw() { return player.getYRot(); }
            public double width() { return player.getBbWidth(); }
            public double height() { return player.getBbHeight(); }
            public Vec3 end(Vec3 from, Vec3 to) { return Skills.this.end(from, to); }

            // Only key 0 (the cast target) is answered; before a cast starts it aims fresh, during
            // a cast it follows the locked mob and gives null once that mob is gone.
            public Casting.Body body(int key) {
                if (key != 0) return null;
                if (casting.now() == null) return aimed();
                Mobs.Mob mob = target < 0 ? null : Mobs.get(target);
                return mob == null ? null : Skills.body(mob);
            }

            public List<Casting.Body> victims() {
                List<Casting.Body> out = new ArrayList<>();
                for (Mobs.Mob mob : Mobs.near(player.serverLevel(), player.position(), REACH)) out.add(Skills.body(mob));
                return out;
            }

            // Walks in 0.25-block horizontal samples, so 1 block takes 4 samples; each sample
            // snaps to a floor within STEP above or DROP below the last height.
            public Vec3 walk(Vec3 from, Vec3 to) {
                double dx = to.x - from.x, dz = to.z - from.z;
                int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dz * dz) / 0.25));
                Vec3 last = from;
                for (int i = 1; i <= steps; i++) {
                    double x = from.x + dx * i / steps, z = from.z + dz * i / steps;
                    double y = stand(x, z, last.y);
                    if (Double.isNaN(y)) {
                        // Where there is no floor (a gap), the path keeps its height if the
                        // player's box fits there, and stops at the last good point on hitting a
                        // wall.
                        if (!fits(x, last.y, z)) return last;
                        y = last.y;
                    }
                    last = new Vec3(x, y, z);
                }
                return last;
            }

            public void put(Vec3 point) {
                Vec3 delta = point.subtract(feet());
                // Farther than TELEPORT (2 blocks, compared squared as 4), the player is
                // teleported with yaw and pitch kept as they are.
                if (delta.lengthSqr() > TELEPORT * TELEPORT) {
                    player.connection.teleport(point.x, point.y, point.z, 0, 0,
                            Set.of(RelativeMovement.Y_ROT, RelativeMovement.X_ROT));
                    moving = null;
                    return;
                }
                // 짧은 이동은 순간이동 대신 이동 속도로 옮긴다.
                player.setDeltaMovement(delta);
                player.hurtMarked = true;
                moving = point;
            }

            // Looks for a floor in three height bands: start+1 covers y+1.6 to y, start-1 covers
            // y-0.4 to y-2, start-2.5 covers y-1.9 to y-3.5; null if all three fail.
            public Vec3 land(Vec3 target) {
                double y = stand(target.x, target.z, target.y + 1);
                if (Double.isNaN(y)) y = stand(target.x, target.z, target.y - 1);
                if (Double.isNaN(y)) y = stand(target.x, target.z, target.y - DROP * 2.5);
                return Double.isNaN(y) ? null : new Vec3(target.x, y, target.z);
            }
        };
    }

    private Casting.Body aimed() {
        // An aiming skill uses its own aim range; otherwise the ray is range[1] + 1 long but never
        // under AIM, so range[1] = 6 gives 7, and with no pending pattern it is just AIM.
        double reach = pending != null && pending.aim > 0 ? pending.aim : Math.max(AIM, pending == null ? AIM : pending.range[1] + 1);
        Vec3 eye = player.getEyePosition(), target = eye.add(player.getViewVector(1).scale(reach));
        Vec3 block = end(eye, target);
        double best = eye.distanceToSqr(block);
        Mobs.Mob hit = null;
        for (Mobs.Mob mob : Mobs.near(player.serverLevel(), eye, reach + 4)) {
            AABB box = mob.enemy.body.getBoundingBox().inflate(0.3);
            double distance = box.contains(eye) ? 0 : box.clip(eye, target).map(point -> point.distanceToSqr(eye))
                    .orElse(Double.MAX_VALUE);
            // Mob boxes are grown by 0.3, and a mob at or nearer than the first block on the ray
            // wins; a box holding the eye counts as distance 0.
            if (distance <= best) { best = distance; hit = mob; }
        }
        if (hit != null) { this.target = hit.enemy.body.getId(); return body(hit); }
        if (pending != null && pending.arrive) return new Casting.Body(-1, player.position(), player.getBoundingBox());
        // Circle shapes drop the point up to 8 blocks straight down onto the ground below.
        if (pending != null && FieldShape.circle(pending)) block = end(block, block.add(0, -8, 0));
        double toward = (block.x - player.getX()) * (block.x - player.getX())
                + (block.z - player.getZ()) * (block.z - player.getZ());
        // A point within 0.5 block of the player horizontally (0.25 squared) is moved to the
        // player's position plus FieldShape.dir of the yaw, so a zero direction never reaches
        // Casting.
        if (toward < 0.25) block = new Vec3(player.getX(), block.y, player.getZ()).add(FieldShape.dir(player.getYRot()));
        return new Casting.Body(-1, block, new AABB(block, block).inflate(0.1));
    }

    /**
     * Block raycast against collision shapes, ignoring fluids; returns the end point unchanged
     * when nothing is hit.
     */
    private Vec3 end(Vec3 from, Vec3 to) {
        BlockHitResult hit = player.serverLevel().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
    }

    /**
     * Steps down by 1/8 block from start+STEP to start-DROP and returns the first height where the
     * player's box fits but fits no longer 1/8 lower, meaning it stands on a surface; NaN if there
     * is none.
     */
    private double stand(double x, double z, double start) {
        for (double y = start + STEP; y >= start - DROP; y -= 0.125)
            if (fits(x, y, z) && !fits(x, y - 0.125, z)) return y;
        return Double.NaN;
    }

    /**
     * Moves the player's current bounding box to the given feet position and checks it for
     * collisions.
     */
    private boolean fits(double x, double y, double z) {
        return player.serverLevel().noCollision(player, player.getBoundingBox()
                .move(x - player.getX(), y - player.getY(), z - player.getZ()));
    }

    private Casting.Hits hits() {
        return new Casting.Hits() {
            public void hit(Casting.Cast cast, Casting.Body body, int count) {
                Mobs.Mob mob = Mobs.get(body.key());
                TowerRules.Species source = owner(cast.pattern);
                // Damage applies only if the mob still exists and the pattern still belongs to a
                // worn species.
                if (mob != null && source != null) Combat.bySkill(player, fighter, source, cast.pattern, mob, count);
            }

            public void locked(Casting.Cast ignored) { }

            public void fire(Casting.Cast cast) {
                send(cast);
                if (cast.pattern.falls) FieldFx.fall(player.serverLevel(), casting.aim(cast), cast.pattern.size);
            }

            public void flew(Casting.Cast cast, Vec3 from, Vec3 to) {
                TowerRules.Skill skill = skill(owner(cast.pattern));
                FieldFx.trail(player.serverLevel(), cast.pattern.move, skill == null ? null : skill.type, from, to);
            }

            public void landed(Casting.Cast cast, Casting.Body body) {
                String impact = cast.pattern.landing();
                TowerRules.Skill skill = skill(owner(cast.pattern));
                if (impact == null) return;
                Net.near(player, new Net.FieldMove(player.getId(), body.key(), 0, 0, 0, "none",
                        impact + ";" + (skill == null || skill.type == null ? "normal" : skill.type), 0, 0, 0));
            }

            // Sets hidden, which cast checks, so no new skill can start while burrowed; stop
            // undoes it.
            public void hide(Casting.Cast ignored, boolean down) {
                fighter.hidden = down;
                Buried.set(player, down);
                FieldFx.burrow(player.serverLevel(), player.position(), player.getBbWidth());
            }
        };
    }

    /** 발사 연출과 조준 지점을 주변 플레이어에게 보낸다. */
    private void send(Casting.Cast cast) {
        // Runs only if both the animation and the effect are set to something other than "none".
        if (firing == null || "none".equals(firing.animation()) || "none".equals(firing.effect())) return;
        Casting.Body body = casting.struck(cast);
        int key;
        Vec3 aim;
        // The key tells clients how to read aim: a struck body's id with its box center, -3 for
        // shot shapes, -2 for following patterns with the offsets ahead/up/side in the vector, or
        // -1 with a world point that is cut off at blocks between the mouth and the aim unless the
        // shape is a circle.
        if (body != null) { key = body.key(); aim = body.box().getCenter(); }
        else if (FieldShape.shot(cast.pattern)) { key = -3; aim = Vec3.ZERO; }
        else if (Casting.follows(cast.pattern)) { key = -2; aim = new Vec3(cast.ahead, cast.up, cast.side); }
        else {
            key = -1;
            aim = casting.aim(cast);
            if (!FieldShape.circle(cast.pattern)) aim = end(casting.mouth(cast.yaw), aim);
        }
        Net.near(player, new Net.FieldMove(player.getId(), key, (float) aim.x, (float) aim.y, (float) aim.z,
                firing.animation(), firing.effect(), cast.hitAt - cast.fireAt, 0, cast.hitAt - cast.fireAt));
    }
}
