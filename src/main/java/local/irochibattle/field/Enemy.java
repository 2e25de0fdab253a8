/*
 * Runs one field-battle opponent. It spawns a Pixelmon body, tracks its scaled health and, each
 * tick, builds a Situation from up to two foes for Brain, which either starts a Casting or drives
 * Legs toward a goal kept inside the arena. Casting works back through two adapters: World answers
 * questions about geometry, walking and landing against the live body and Terrain, and Hits routes
 * hits, warnings, effects, trails and burrowing to this class. Damage comes in through hurt and
 * damage, which scale it, let Brain choose a reaction, may cut the cast and broadcast a FieldHit.
 * hold stores the tick that act, damage and the adapters read as age.
 */
package local.irochibattle.field;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import local.irochibattle.action.MoveEffectAction;
import local.irochibattle.epicfight.world.capabilities.EpicFightCapabilities;
import local.irochibattle.epicfight.world.capabilities.entitypatch.HurtableEntityPatch;
import local.irochibattle.mixin.AbstractArrowAccessor;
import local.irochibattle.net.Net;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * One enemy bound to a ServerLevel and an arena centred on spot. Foes, supplied by the caller,
 * stands for the opposing side.
 */
final class Enemy {
    private final ServerLevel level;
    /**
     * Centre of the arena: goal and straight keep movement within rules.arena of it, and home
     * returns here.
     */
    final Vec3 spot;
    final FieldRules rules;
    private final Enemy.Foes foes;
    /**
     * Built with radius ceil(arena + 18), so an arena of 10 gives Terrain a radius of 28.
     */
    final Terrain terrain;
    /**
     * Assigned in spawn once the body exists, so it is null until the constructor's last step.
     */
    Legs legs;
    final String name;
    final int maxHp;
    /**
     * Maximum health as a double, never below 1; maxHp is its ceiling for display.
     */
    private final double full;
    /**
     * Current health, kept between 0 and full by damage and heal.
     */
    private double hp;
    /**
     * Tick number last passed to hold; casts, stagger checks, hit times and the trail ring all use
     * it.
     */
    private int age;
    /**
     * Null until spawn; gone() treats null or removed as absent.
     */
    PixelmonEntity body;
    private String species = "";
    private String form = "";
    private FieldDamage.Side side;
    private final Brain brain;
    private final Casting casting;
    /**
     * Effect built by the latest begin; Hits.fire sends it when the cast releases, and it stays
     * null before any cast.
     */
    private MoveEffectAction firing;
    /**
     * Keyed by pattern identity, so each Pattern object gets one cached Attack, even when its move
     * does not resolve.
     */
    private final Map<FieldRules.Pattern, Attack> attacks = new IdentityHashMap<>();
    /**
     * Foe entity id to the age of its last accepted hit; -100000 is used as "never".
     */
    private final Map<Integer, Integer> hitBy = new HashMap<>();
    /**
     * Foe entity id to a 6-slot ring of recent positions written by track.
     */
    private final Map<Integer, Vec3[]> trail = new HashMap<>();
    /**
     * Multiplier applied to every walking and approach speed.
     */
    double slow = 1.0;
    /**
     * Set by Hits.hide; while true, takes refuses damage and damage ignores it.
     */
    private boolean hidden;
    private static final double STAND = 1.8;
    private static final String SHOT_TAG = "irochibattle_field_shot";
    private static final double MAX_SHOT_SPEED = 4.0;

    /**
     * The order matters: Terrain needs grounded(), Casting is given adapters that read body only
     * when called, Brain gets a Random seeded from the level's random and Casting's reach test,
     * and spawn creates the body last.
     */
    Enemy(ServerLevel level, Vec3 spot, float yaw, Pokemon pokemon, FieldRules rules, double baseHp, Enemy.Foes foes, String... tags) {
        this.level = level;
        this.spot = spot;
        this.rules = rules;
        this.foes = foes;
        this.terrain = new Terrain(level, spot, (int)Math.ceil(rules.arena + 14.0 + 4.0), this.grounded());
        this.name = pokemon.getDisplayName().getString();
        // For example, a baseHp of 40 with Balance.scale() at 1.5 gives 60, and any result below 1
        // is raised to 1.
        this.full = Math.max(1.0, baseHp * Balance.scale());
        this.maxHp = (int)Math.ceil(this.full);
        this.hp = this.full;
        this.casting = new Casting(rules, this.world(), this.hits());
        this.brain = new Brain(rules, new Random(level.random.nextLong()), this.casting::reaches);
        this.spawn(pokemon, yaw, tags);
    }

    private Casting.World world() {
        return new Casting.World() {
            public Vec3 feet() {
                return Enemy.this.body.position();
            }

            public float yaw() {
                return Enemy.this.body.getYRot();
            }

            public void face(float yaw) {
                Enemy.face(Enemy.this.body, yaw);
            }

            public double width() {
                return Enemy.this.body.getBoundingBox().getXsize();
            }

            public double height() {
                return Enemy.this.body.getBoundingBox().getYsize();
            }

            public Vec3 end(Vec3 from, Vec3 to) {
                return Enemy.this.end(from, to);
            }

            // Returns null when the foe at that node is missing, so Casting can tell there is no
            // target.
            public Casting.Body body(int id) {
                LivingEntity entity = Enemy.this.foes.body(id);
                return entity == null ? null : new Casting.Body(entity.getId(), entity.position(), entity.getBoundingBox());
            }

            public List<Casting.Body> victims() {
                List<Casting.Body> found = new ArrayList<>();

                for (LivingEntity entity : Enemy.this.foes.victims()) {
                    found.add(new Casting.Body(entity.getId(), entity.position(), entity.getBoundingBox()));
                }

                return found;
            }

            // Flyers and swimmers probe a straight line for free space. Grounded bodies move in
            // steps of 0.5 blocks: a distance of 2.2 gives ceil(4.4) = 5 steps. Each step must
            // pass Terrain's clearance check and stay within climb height, and the last point that
            // passed is returned.
            public Vec3 walk(Vec3 from, Vec3 desired) {
                if (!Enemy.this.grounded()) {
                    return Enemy.this.straight(from, desired, Enemy.this.rules.arena);
                } else {
                    double dx = desired.x - from.x;
                    double dz = desired.z - from.z;
                    int steps = Math.max(1, (int)Math.ceil(Math.sqrt(dx * dx + dz * dz) / 0.5));
                    int body = Terrain.body(Enemy.this.body);
                    int climb = Enemy.this.legs.climb;
                    Vec3 at = from;

                    for (int i = 1; i <= steps; i++) {
                        // The next point keeps the current height, so the clearance check starts
                        // from where the body stands.
                        Vec3 next = new Vec3(from.x + dx * i / steps, at.y, from.z + dz * i / steps);
                        if (!Enemy.this.terrain.clear(at, next, body, Enemy.this.spot, Enemy.this.rules.arena, climb)) {
                            break;
                        }

                        double ground = Enemy.this.ground(next.x, next.z, at.y);
                        // A rise or drop greater than climb ends the walk before the body moves
                        // onto that column.
                        if (Math.abs(ground - at.y) > climb) {
                            break;
                        }

                        at = new Vec3(next.x, ground, next.z);
                    }

                    return at;
                }
            }

            // place zeroes velocity; hasImpulse marks the movement so it is sent to clients.
            public void put(Vec3 to) {
                Enemy.place(Enemy.this.body, to.x, to.y, to.z);
                Enemy.this.body.hasImpulse = true;
            }

            // A null result means the body cannot land there: no room for flyers and swimmers, or
            // no standable ground for walkers.
            public Vec3 land(Vec3 to) {
                if (!Enemy.this.grounded()) {
                    return Enemy.this.room(to) ? to : null;
                } else if (!Enemy.this.terrain.stands(to.x, to.z)) {
                    return null;
                } else {
                    return new Vec3(to.x, Enemy.this.ground(to.x, to.z, to.y), to.z);
                }
            }
        };
    }

    private Casting.Hits hits() {
        return new Casting.Hits() {
            public void hit(Casting.Cast cast, Casting.Body body, int node) {
                Enemy.this.strike(cast, body, node);
            }

            public void locked(Casting.Cast cast) {
                // Only patterns with mark send a warning area; wind is the ticks left until hitAt,
                // at least 1, so hitAt 40 at age 32 gives 8.
                if (cast.pattern.mark) {
                    Net.near(Enemy.this.body, Enemy.this.area(cast, Math.max(1, cast.hitAt - Enemy.this.age)));
                }
            }

            public void fire(Casting.Cast cast) {
                // No visuals are sent once the fight is over.
                if (Enemy.this.foes.over()) {
                    return;
                }

                // The delay is the time until hitAt, so the animation lines up with the hit.
                if (Enemy.this.firing != null) {
                    Enemy.this.send(cast, Enemy.this.firing, cast.hitAt - Enemy.this.age);
                }

                if (cast.pattern.falls) {
                    FieldFx.fall(Enemy.this.level, Enemy.this.casting.aim(cast), cast.pattern.size);
                }
            }

            public void flew(Casting.Cast cast, Vec3 from, Vec3 to) {
                FieldFx.trail(Enemy.this.level, cast.pattern.move, Enemy.this.type(cast.pattern), from, to);
            }

            // Burrow particles play both when hiding and when surfacing.
            public void hide(Casting.Cast cast, boolean hide) {
                Enemy.this.hidden = hide;
                Buried.set(Enemy.this.body, hide);
                FieldFx.burrow(Enemy.this.level, Enemy.this.body.position(), Enemy.this.radius());
            }
        };
    }

    /**
     * The species is lower-cased for effect lookup and a missing form becomes empty. Grounded
     * bodies spawn at ground height under spot, while others keep spot.y.
     */
    private void spawn(Pokemon pokemon, float yaw, String... tags) {
        this.species = pokemon.getSpecies().getName().toLowerCase(Locale.ROOT);
        this.form = pokemon.getForm() == null ? "" : pokemon.getForm().getName();
        this.side = side(pokemon);
        double y = this.grounded() ? this.ground(this.spot.x, this.spot.z, this.spot.y) : this.spot.y;
        this.body = pokemon.getOrSpawnPixelmon(this.level, this.spot.x, y, this.spot.z, yaw, 0.0F);

        for (String tag : tags) {
            this.body.addTag(tag);
        }

        this.body.setPersistenceRequired();
        // The scale changes the bounding box only after refreshDimensions, which is why that call
        // follows.
        this.body.setPixelmonScale(this.rules.scale);
        this.body.refreshDimensions();
        // Moves the body again to the exact spot and clears any spawn velocity.
        place(this.body, this.spot.x, y, this.spot.z);
        this.legs = new Legs(this.body, this.rules.medium);
        face(this.body, yaw);
    }

    /**
     * Half the bounding-box width, or 1 before a body exists.
     */
    double radius() {
        return this.body == null ? 1.0 : this.body.getBoundingBox().getXsize() * 0.5;
    }

    int age() {
        return this.age;
    }

    int hp() {
        return (int)Math.ceil(this.hp);
    }

    double health() {
        return this.hp;
    }

    /**
     * Health fraction from 0 to 1, used in Situation and in Brain's hurt call.
     */
    double share() {
        return this.hp / this.full;
    }

    boolean hidden() {
        return this.hidden;
    }

    Brain brain() {
        return this.brain;
    }

    FieldDamage.Side side() {
        return this.side;
    }

    Casting casting() {
        return this.casting;
    }

    boolean gone() {
        return this.body == null || this.body.isRemoved();
    }

    /**
     * Puts the scale back if it has drifted by more than 0.001. Flyers are held at cruise height
     * at walk speed times slow before Legs runs its tick.
     */
    void hold(int tick) {
        this.age = tick;
        if (Math.abs(this.body.getPixelmonScale() - this.rules.scale) > 1.0E-3F) {
            this.body.setPixelmonScale(this.rules.scale);
            this.body.refreshDimensions();
        }

        if ("air".equals(this.rules.medium)) {
            this.legs.keep(this.cruise(), this.rules.walkSpeed * this.slow);
        }

        this.legs.tick();
    }

    /**
     * Per tick, in order: advance projectiles, show stagger particles every 4th tick, sample both
     * foes into the trail, then either step the running cast, reporting a finished one to Brain,
     * or, when not stunned, decide a new act.
     */
    void act() {
        this.casting.fly();
        if (this.brain.staggered(this.age) && this.age % 4 == 0) {
            this.level
                    .sendParticles(
                            ParticleTypes.CRIT,
                            this.body.getX(),
                            this.body.getBoundingBox().maxY + 0.4,
                            this.body.getZ(),
                            6,
                            this.radius() * 0.5,
                            0.2,
                            this.radius() * 0.5,
                            0.05
                    );
        }

        // Node 0 is the main foe and node 1 the partner; either may be null.
        LivingEntity first = this.foes.body(0);
        LivingEntity second = this.foes.body(1);
        if (first != null) {
            this.track(first);
        }

        if (second != null) {
            this.track(second);
        }

        // While a cast runs, Brain is not asked for a new act.
        if (this.casting.now() != null) {
            Casting.Cast spent = this.casting.step(this.age);
            if (spent != null) {
                this.brain.finished(spent.pattern, this.age);
            }
        } else if (!this.stunned()) {
            if (first == null && second == null) {
                this.home();
            } else {
                Brain.Act act = this.brain.tick(this.situation(first, second));
                // Casting stops Legs first so the body stands still while it casts.
                if (act.kind() == Brain.Kind.CAST) {
                    this.legs.stop();
                    this.begin(act.pattern(), act.body(), act.both());
                } else {
                    this.move(act);
                }
            }
        }
    }

    /**
     * A speed of zero or less means turning in place, at most act.turn degrees per tick. Bodies
     * that do not walk turn and then travel. Walkers go straight when the move counts as forward;
     * otherwise they turn to face and sidestep toward the goal.
     */
    private void move(Brain.Act act) {
        double move = act.speed() * this.slow;
        if (move <= 0.0) {
            this.legs.stop();
            turn(this.body, act.face(), act.turn());
        } else {
            Vec3 goalPos = this.goal(act);
            if (!this.legs.walks()) {
                turn(this.body, act.face(), act.turn());
                this.legs.go(goalPos, move, this.age);
            } else if (this.forward(act)) {
                this.legs.go(goalPos, move, this.age);
            } else {
                turn(this.body, act.face(), act.turn());
                this.legs.sidestep(goalPos, move);
            }
        }
    }

    /**
     * Approach always counts as forward. Other acts count only if the goal bearing is within 60
     * degrees of the face yaw: 45 degrees off is forward, 90 is a sidestep.
     */
    private boolean forward(Brain.Act act) {
        if (act.kind() == Brain.Kind.APPROACH) {
            return true;
        } else {
            float toGoal = FieldShape.yaw(this.body.position(), new Vec3(act.goalX(), this.body.getY(), act.goalZ()));
            return Math.abs(Mth.wrapDegrees(toGoal - act.face())) < 60.0F;
        }
    }

    /**
     * Goals outside the arena circle are pulled back onto its edge: arena 10 with an offset of
     * (20, 0) gives (10, 0) from spot. An offset of zero counts as inside, so the division never
     * sees 0.
     */
    private Vec3 goal(Brain.Act act) {
        double x = act.goalX();
        double z = act.goalZ();
        double offX = x - this.spot.x;
        double offZ = z - this.spot.z;
        double off = Math.sqrt(offX * offX + offZ * offZ);
        boolean inside = off <= this.rules.arena;
        if (!inside) {
            x = this.spot.x + offX / off * this.rules.arena;
            z = this.spot.z + offZ / off * this.rules.arena;
        }

        // Non-walkers aim at cruise height. Walkers chasing a foe inside the arena aim at the
        // foe's Y; otherwise they aim at ground height.
        if (!this.legs.walks()) {
            return new Vec3(x, this.cruise(), z);
        } else {
            boolean chase = act.kind() == Brain.Kind.APPROACH && inside;
            LivingEntity entity = chase ? this.foes.body(act.body()) : null;
            return new Vec3(x, entity != null ? entity.getY() : this.ground(x, z, this.body.getY()), z);
        }
    }

    /**
     * A running cast is cut with flags 1 and no attacker. The enemy then heads to spot and stops
     * within 1.5 blocks horizontally; non-walkers must also be within 0.3 of cruise height.
     */
    void home() {
        if (this.casting.now() != null) {
            this.react(1, null);
        }

        Vec3 target = this.legs.walks() ? this.spot : new Vec3(this.spot.x, this.cruise(), this.spot.z);
        double dx = target.x - this.body.getX();
        double dz = target.z - this.body.getZ();
        boolean at = dx * dx + dz * dz <= 1.5 * 1.5;
        boolean rising = this.legs.walks() || Math.abs(target.y - this.body.getY()) <= 0.3;
        if (!at || !rising) {
            if (!this.legs.walks() && !at) {
                float toward = FieldShape.yaw(this.body.position(), this.spot);
                turn(this.body, toward, this.rules.mind.turnWalk);
            }

            this.legs.go(target, this.rules.walkSpeed * this.slow, this.age);
        } else {
            this.legs.stop();
        }
    }

    /**
     * The main foe's use animation is mapped to GUARD, HEAL or AIM. It counts as prone if it was
     * hit within the last 10 ticks, and as airborne when off the ground. The partner gets no act,
     * is never airborne and takes its busy flag from Foes.
     */
    private Situation situation(LivingEntity first, LivingEntity second) {
        Situation.Body me = Situation.Body.ABSENT;
        if (first != null) {
            Situation.Act act = Situation.Act.NONE;
            if (first.isUsingItem()) {
                Situation.Act seen;
                switch (first.getUseItem().getUseAnimation()) {
                    case BLOCK:
                        seen = Situation.Act.GUARD;
                        break;
                    case EAT:
                    case DRINK:
                        seen = Situation.Act.HEAL;
                        break;
                    case BOW:
                    case CROSSBOW:
                    case SPEAR:
                        seen = Situation.Act.AIM;
                        break;
                    default:
                        seen = Situation.Act.NONE;
                }

                act = seen;
            }

            // The -100000 default keeps never-hit foes from counting as prone.
            boolean prone = this.age - this.hitBy.getOrDefault(first.getId(), -100000) <= 10;
            boolean airborne = !first.onGround();
            me = this.body(first, act, prone, airborne);
        }

        Situation.Body partner = second == null ? Situation.Body.ABSENT : this.body(second, Situation.Act.NONE, this.foes.partnerBusy(), false);
        return new Situation(
                this.age,
                this.body.getX(),
                this.body.getZ(),
                this.body.getYRot(),
                this.hp / this.full,
                me,
                partner
        );
    }

    /**
     * A foe is behind a wall when it stands higher than climb and Legs reports it cannot reach it.
     */
    private Situation.Body body(LivingEntity entity, Situation.Act act, boolean prone, boolean airborne) {
        boolean wall = entity.getY() - this.body.getY() > this.legs.climb && !this.legs.reaches(entity, this.age);
        return new Situation.Body(
                true,
                entity.getX(),
                entity.getY(),
                entity.getZ(),
                FieldShape.gap(this.body.position(), this.body.getBoundingBox().getXsize(), entity.position()),
                FieldShape.angle(this.body.position(), this.body.getYRot(), entity.position()),
                this.sees(entity),
                wall,
                this.speed(entity),
                airborne,
                act,
                prone
        );
    }

    // Ring buffer of recent positions, used to estimate how fast a foe moves.
    private void track(Entity entity) {
        Vec3[] samples = this.trail.computeIfAbsent(entity.getId(), id -> new Vec3[6]);
        // The slot is age mod 6; speed reads it back with the same index on the same tick.
        samples[this.age % samples.length] = entity.position();
    }

    /**
     * Compares the newest sample with the one written 5 ticks earlier and divides by 5, giving
     * horizontal blocks per tick: 2.5 blocks over 5 ticks gives 0.5. It returns 0 until both slots
     * are filled.
     */
    private double speed(Entity entity) {
        Vec3[] samples = this.trail.get(entity.getId());
        if (samples == null) {
            return 0.0;
        } else {
            Vec3 now = samples[this.age % samples.length];
            Vec3 before = samples[(this.age + 1) % samples.length];
            return now != null && before != null
                    ? Math.sqrt((now.x - before.x) * (now.x - before.x) + (now.z - before.z) * (now.z - before.z)) / (samples.length - 1)
                    : 0.0;
        }
    }

    /**
     * Casts from the mouth, facing the target, toward the centre of its box and clipped by blocks.
     * The target is visible when the clipped end lies inside its box grown by 0.01.
     */
    boolean sees(LivingEntity entity) {
        AABB box = entity.getBoundingBox();
        return box.inflate(0.01).contains(this.end(this.mouth(FieldShape.yaw(this.body.position(), entity.position())), box.getCenter()));
    }

    /**
     * Does nothing when the move does not resolve. Casting.begin may refuse and return null, in
     * which case no charge lead is sent. Charging patterns first send a separate lead animation
     * with its own duration as delay.
     */
    private void begin(FieldRules.Pattern pattern, int body, boolean both) {
        Attack attack = this.attack(pattern);
        if (attack != null) {
            this.firing = MoveEffectAction.placed(this.species, this.form, attack, false, pattern.clip, pattern.fx(), FieldShape.shot(pattern));
            Casting.Cast cast = this.casting
                    .begin(pattern, body, both, this.firing.durationTicks(), this.age, this.brain.turn(this.rules.mind.turnAim), this.brain.interval(pattern));
            if (cast != null) {
                if (pattern.charge) {
                    MoveEffectAction lead = MoveEffectAction.placed(this.species, this.form, attack, true, null, null, false);
                    this.send(cast, lead, lead.durationTicks());
                }
            }
        }
    }

    /**
     * Returns null while the Attack's move is unresolved; the cache keeps that entry, so it is not
     * rebuilt on later calls.
     */
    Attack attack(FieldRules.Pattern pattern) {
        Attack attack = this.attacks.computeIfAbsent(pattern, p -> new Attack(p.move));
        return attack.getMove() == null ? null : attack;
    }

    /**
     * Uses the path of the type's registry key, falling back to "normal" for an unresolved move or
     * unkeyed type.
     */
    String type(FieldRules.Pattern pattern) {
        Attack attack = this.attack(pattern);
        return attack == null ? "normal" : attack.getType().unwrapKey().map(key -> key.location().getPath()).orElse("normal");
    }

    /**
     * Finds the live victim by entity id. Knockback and fire apply only when Foes reports positive
     * damage.
     */
    private void strike(Casting.Cast cast, Casting.Body body, int node) {
        FieldRules.Pattern pattern = cast.pattern;
        LivingEntity entity = null;

        for (LivingEntity candidate : this.foes.victims()) {
            if (candidate.getId() == body.key()) {
                entity = candidate;
                break;
            }
        }

        if (entity != null) {
            // Velocity is captured before damage is applied, and the knockback is added onto it.
            Vec3 before = entity.getDeltaMovement();
            double damage = this.foes.struck(cast, entity, node);
            if (!(damage <= 0.0)) {
                shove(entity, this.body.position(), before, pattern, damage);
                if (pattern.fireTicks > 0 && entity instanceof ServerPlayer player) {
                    player.igniteForTicks(pattern.fireTicks);
                }
            }
        }
    }

    /**
     * Push and lift scale with damage: push 0.1 at damage 6 adds 0.6 blocks per tick away from the
     * source. A negative knockUp is a slam: it clears levitation and vertical speed, grounded
     * targets get no lift, and airborne ones get knockUp unscaled. hurtMarked makes the new
     * velocity reach the client.
     */
    static void shove(LivingEntity entity, Vec3 from, Vec3 before, FieldRules.Pattern pattern, double damage) {
        double up = pattern.knockUp * damage;
        if (pattern.knockUp < 0.0F) {
            entity.removeEffect(MobEffects.LEVITATION);
            before = new Vec3(before.x, 0.0, before.z);
            up = entity.onGround() ? 0.0 : (double)pattern.knockUp;
            Legs.knockDown(entity);
        }

        entity.setDeltaMovement(before.add(flat(entity.position().subtract(from)).scale(pattern.push * damage)).add(0.0, up, 0.0));
        entity.hurtMarked = true;
    }

    /**
     * Builds the warning shape. Circles and fans are sent as kind 0 and dashes and beams as kind
     * 1. Fan reach and inner radius are measured from the body's edge. A dash runs from the feet
     * to the dash end plus one radius, two radii plus the pattern width wide.
     */
    private Net.FieldArea area(Casting.Cast cast, int wind) {
        FieldRules.Pattern pattern = cast.pattern;
        Vec3 origin = this.casting.aim(cast);
        Vec3 feet = this.body.position();
        int who = this.body.getId();
        double body = this.radius();
        if (FieldShape.circle(pattern)) {
            return new Net.FieldArea(who, 0, (float)origin.x, (float)origin.y, (float)origin.z, cast.yaw, pattern.size, 360.0F, 0.0F, wind);
        } else if (FieldShape.fan(pattern)) {
            return new Net.FieldArea(
                    who,
                    0,
                    (float)feet.x,
                    (float)feet.y,
                    (float)feet.z,
                    cast.yaw + pattern.face,
                    (float)(body + pattern.size),
                    pattern.width,
                    pattern.inner > 0.0F ? (float)(body + pattern.inner) : 0.0F,
                    wind
            );
        } else if (FieldShape.dash(pattern)) {
            Vec3 stop = this.casting.dashEnd(cast);
            double length = Math.sqrt((stop.x - feet.x) * (stop.x - feet.x) + (stop.z - feet.z) * (stop.z - feet.z)) + body;
            return new Net.FieldArea(who, 1, (float)feet.x, (float)feet.y, (float)feet.z, cast.yaw, (float)length, (float)(body * 2.0 + pattern.width), 0.0F, wind);
        } else {
            // The beam runs from the mouth to the aim point, clipped by blocks.
            Vec3 start = this.mouth(cast.yaw);
            Vec3 far = this.end(start, origin);
            Vec3 segment = far.subtract(start);
            Vec3 adjacent = far;
            double span = segment.length();
            // A point counts as near the ground within 1.8 blocks plus half the beam width.
            double limit = 1.8 + cast.pattern.width * 0.5;

            // The marked line starts where the beam first comes near the ground.
            for (double i = 0.0; i <= span; i += 0.25) {
                Vec3 point = start.add(segment.scale(i / Math.max(1.0E-6, span)));
                if (point.y - this.ground(point.x, point.z, point.y) <= limit) {
                    adjacent = point;
                    break;
                }
            }

            // Horizontal length from the first near-ground point to the clipped end, sent as at
            // least 0.5.
            double length = Math.sqrt((far.x - adjacent.x) * (far.x - adjacent.x) + (far.z - adjacent.z) * (far.z - adjacent.z));
            return new Net.FieldArea(
                    who,
                    1,
                    (float)adjacent.x,
                    (float)this.ground(adjacent.x, adjacent.z, adjacent.y),
                    (float)adjacent.z,
                    cast.yaw,
                    (float)Math.max(0.5, length),
                    pattern.width,
                    0.0F,
                    wind
            );
        }
    }

    /**
     * Casts that follow the body send anchor -2 with an offset relative to it. Others send anchor
     * -1 with a world point: the aim point for circles, otherwise the block-clipped end of the
     * beam from the mouth.
     */
    private void send(Casting.Cast cast, MoveEffectAction move, int delay) {
        if (Casting.follows(cast.pattern)) {
            this.send(this.body, -2, new Vec3(cast.ahead, cast.up, cast.side), move, delay);
        } else {
            Vec3 origin = this.casting.aim(cast);
            this.send(this.body, -1, FieldShape.circle(cast.pattern) ? origin : this.end(this.mouth(cast.yaw), origin), move, delay);
        }
    }

    /**
     * Uses the effect's own duration as the wind value.
     */
    void send(Entity actor, int move, Vec3 pos, MoveEffectAction effect) {
        this.send(actor, move, pos, effect, effect.durationTicks());
    }

    /**
     * Effects with the animation "none" are not broadcast.
     */
    private void send(Entity actor, int anchor, Vec3 pos, MoveEffectAction effect, int wind) {
        if (!"none".equals(effect.animation())) {
            Net.near(
                    this.body,
                    new Net.FieldMove(
                            actor.getId(),
                            anchor,
                            (float)pos.x,
                            (float)pos.y,
                            (float)pos.z,
                            effect.animation(),
                            effect.effect(),
                            effect.durationTicks(),
                            effect.delayTicks(),
                            wind
                    )
            );
        }
    }

    private Vec3 mouth(float yaw) {
        return this.casting.mouth(yaw);
    }

    /**
     * Ray against block colliders only, ignoring fluids; returns the target unchanged when nothing
     * is hit.
     */
    private Vec3 end(Vec3 from, Vec3 to) {
        BlockHitResult block = this.level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        return block.getType() == HitResult.Type.MISS ? to : block.getLocation();
    }

    /**
     * Handles a client-reported arrow hit. The fight must be running, the body present and the
     * arrow owned by the sender and not yet tagged. The reported point must lie in Field.cover of
     * the body's box, and the speed must be at most 4, since 16 is 4 squared.
     */
    void shot(ServerPlayer from, Net.FieldShot packet) {
        if (!this.foes.over()) {
            if (!this.gone()) {
                if (this.level.getEntity(packet.arrow()) instanceof AbstractArrow arrow
                    && arrow.getOwner() == from
                    && !arrow.getTags().contains("irochibattle_field_shot")) {
                    Vec3 at = new Vec3(packet.x(), packet.y(), packet.z());
                    Vec3 motion = new Vec3(packet.vx(), packet.vy(), packet.vz());
                    if (Field.cover(this.body.getBoundingBox()).contains(at)) {
                        if (!(motion.lengthSqr() > 16.0)) {
                            // The tag makes each arrow count once here; its position and motion
                            // are set before the entity-hit handler runs.
                            arrow.addTag("irochibattle_field_shot");
                            arrow.setPos(at);
                            arrow.setDeltaMovement(motion);
                            ((AbstractArrowAccessor)arrow).irochibattle$onHitEntity(new EntityHitResult(this.body, at));
                        }
                    }
                }
            }
        }
    }

    private boolean stunned() {
        HurtableEntityPatch patch = EpicFightCapabilities.getEntityPatch(this.body, HurtableEntityPatch.class);
        return patch != null && patch.isStunned();
    }

    /**
     * Damage counts only during the fight, when not hidden, from an attacker entity that Foes
     * accepts.
     */
    boolean takes(DamageSource source) {
        Entity attacker = source.getEntity();
        return !this.foes.over() && !this.hidden && attacker != null && this.foes.accepts(attacker);
    }

    /**
     * Records the hit time, then sorts the source: player-attack tagged damage is SWORD, an arrow
     * as direct entity is ARROW, and anything else is OTHER. The amount is scaled by Balance.scale
     * and passed through Foes.taken before damage. Returns true only when the hit was accepted.
     */
    boolean hurt(DamageSource source, float amount) {
        if (amount <= 0.0F) {
            return false;
        } else if (!this.takes(source)) {
            return false;
        } else {
            Entity attacker = source.getEntity();
            this.hitBy.put(attacker.getId(), this.age);
            Brain.Source from = source.is(DamageTypeTags.IS_PLAYER_ATTACK)
                    ? Brain.Source.SWORD
                    : (source.getDirectEntity() instanceof AbstractArrow ? Brain.Source.ARROW : Brain.Source.OTHER);
            this.damage(this.foes.taken(source, (float)(amount * Balance.scale())), attacker, source, from);
            return true;
        }
    }

    int lastHitBy(Entity entity) {
        return this.hitBy.getOrDefault(entity.getId(), -100000);
    }

    /**
     * While staggered, the amount is multiplied by poise.damage and rounded, with a minimum of 1:
     * 7 times 1.5 gives 11. lost is capped at remaining health, so 10 damage at 3 hp loses 3.
     */
    void damage(double amount, Entity attacker, DamageSource source, Brain.Source from) {
        if (!this.hidden) {
            if (!(this.hp <= 0.0)) {
                if (this.brain.staggered(this.age)) {
                    amount = Math.max(1L, Math.round(amount * this.rules.mind.poise.damage));
                }

                double lost = Math.min(this.hp, amount);
                this.hp = Math.max(0.0, this.hp - amount);
                int partner = from == Brain.Source.PARTNER ? 1 : 0;
                Brain.Reaction reaction = this.brain.hurt(partner, from, lost / this.full, this.hp / this.full, this.age, this.casting.now());
                // Bit 1 interrupts the current cast.
                int flags;
                // PHASE gives 1, NONE gives 2, and FLINCH or STAGGER give 3, carrying both bits.
                switch (reaction) {
                    case PHASE:
                        flags = 1;
                        break;
                    case NONE:
                        flags = 2;
                        break;
                    case FLINCH:
                    case STAGGER:
                        flags = 3;
                        break;
                    default:
                        throw new MatchException(null, null);
                }

                if (this.hp <= 0.0) {
                    // Death replaces the flags with 5, so the cast is cut and bit 4 is set.
                    flags = 5;
                }

                this.level.broadcastDamageEvent(this.body, source);
                this.react(flags, attacker);
                Pokemon pokemon = this.body.getPokemon();
                if (pokemon != null) {
                    // The Pokemon's shown health is kept at 1 percent or more, even at zero hp.
                    pokemon.setHealthPercentage((float)Math.max(1.0, 100.0 * this.hp / this.full));
                }

                this.foes.hurt(attacker, lost, reaction);
            }
        }
    }

    /**
     * FieldHit carries -1 as the attacker id when there is none.
     */
    private void react(int flags, Entity attacker) {
        if ((flags & 1) != 0) {
            this.casting.cut();
        }

        Net.near(this.body, new Net.FieldHit(this.body.getId(), attacker == null ? -1 : attacker.getId(), flags));
    }

    /**
     * Ignores amounts of zero or less and does nothing at zero hp; health never rises above full.
     */
    void heal(double amount) {
        if (!(amount <= 0.0) && !(this.hp <= 0.0)) {
            this.hp = Math.min(this.full, this.hp + amount);
            Pokemon pokemon = this.body.getPokemon();
            if (pokemon != null) {
                pokemon.setHealthPercentage((float)Math.max(1.0, 100.0 * this.hp / this.full));
            }
        }
    }

    void cut() {
        this.casting.cut();
        this.legs.stop();
    }

    /**
     * Clears Casting even when the body is already gone.
     */
    void discard() {
        this.casting.clear();
        if (this.body != null && !this.body.isRemoved()) {
            this.body.discard();
        }
    }

    boolean is(Entity entity) {
        return entity == this.body;
    }

    /**
     * Matches by the Pokemon UUID; false when there is no body or Pokemon.
     */
    boolean owns(UUID id) {
        return this.body != null && this.body.getPokemon() != null && this.body.getPokemon().getUUID().equals(id);
    }

    static FieldDamage.Side side(Pokemon pokemon) {
        return new FieldDamage.Side(
                pokemon.getPokemonLevel(),
                pokemon.getStat(BattleStatsType.ATTACK),
                pokemon.getStat(BattleStatsType.SPECIAL_ATTACK),
                pokemon.getStat(BattleStatsType.DEFENSE),
                pokemon.getStat(BattleStatsType.SPECIAL_DEFENSE),
                pokemon.getForm().getTypes()
        );
    }

    /**
     * Keeps the yaw, levels the pitch and clears velocity.
     */
    private static void place(LivingEntity body, double x, double y, double z) {
        body.moveTo(x, y, z, body.getYRot(), 0.0F);
        body.setDeltaMovement(Vec3.ZERO);
    }

    double ground(double x, double z, double above) {
        return this.terrain.height(x, z, above);
    }

    /**
     * Any medium other than "air" or "water" walks on the ground.
     */
    boolean grounded() {
        return !"air".equals(this.rules.medium) && !"water".equals(this.rules.medium);
    }

    private boolean swims() {
        return "water".equals(this.rules.medium);
    }

    /**
     * Height for flyers and swimmers. Swimmers match the target's centre while it is in water,
     * otherwise they hold their height. Flyers match the target's centre, or with no target use
     * Terrain's hover height with a free-space check; flyers never go below floor + 0.1.
     */
    private double cruise() {
        LivingEntity target = this.foes.body(this.brain.target());
        if (target == null) {
            target = this.foes.body(0);
        }

        double stand = this.body.getBoundingBox().getYsize();
        if (this.swims()) {
            return target != null && target.isInWater() ? target.getBoundingBox().getCenter().y - stand * 0.5 : this.body.getY();
        } else {
            double floor = this.ground(this.body.getX(), this.body.getZ(), this.body.getY());
            double fly = Math.max(
                    floor + 0.1,
                    target != null ? target.getBoundingBox().getCenter().y - stand * 0.5 : Terrain.hover(floor, this.rules.hover, y -> this.room(new Vec3(this.body.getX(), y, this.body.getZ())))
            );
            return fly;
        }
    }

    /**
     * Moves the bounding box to pos and needs it free of collisions; swimmers also need water at
     * the box centre.
     */
    boolean room(Vec3 pos) {
        AABB box = this.body.getBoundingBox().move(pos.subtract(this.body.position()));
        if (!this.level.noCollision(this.body, box)) {
            return false;
        } else {
            return !this.swims() || this.level.getFluidState(BlockPos.containing(box.getCenter())).is(FluidTags.WATER);
        }
    }

    /**
     * Walks in steps of 0.5 blocks and stops before leaving the boundary circle or entering a
     * blocked spot. It returns the last free point, or from if the first step fails.
     */
    private Vec3 straight(Vec3 from, Vec3 to, double boundary) {
        Vec3 through = to.subtract(from);
        int steps = Math.max(1, (int)Math.ceil(through.length() / 0.5));
        Vec3 last = from;

        for (int i = 1; i <= steps; i++) {
            Vec3 next = from.add(through.scale((double)i / steps));
            double dx = next.x - this.spot.x;
            double dz = next.z - this.spot.z;
            if (dx * dx + dz * dz > boundary * boundary) {
                break;
            }

            if (!this.room(next)) {
                break;
            }

            last = next;
        }

        return last;
    }

    static void face(LivingEntity body, float yaw) {
        body.setYRot(yaw);
        body.setXRot(0.0F);
        body.setYBodyRot(yaw);
        body.setYHeadRot(yaw);
    }

    /**
     * Turns by at most limit degrees along the shorter way: from 170 toward -170 the wrapped
     * difference is 20, so a limit of 15 gives 185.
     */
    static void turn(LivingEntity body, float desired, float limit) {
        float step = Mth.clamp(Mth.wrapDegrees(desired - body.getYRot()), -limit, limit);
        face(body, body.getYRot() + step);
    }

    /**
     * Horizontal unit vector; near-zero input returns +Z so a push always has a direction.
     */
    static Vec3 flat(Vec3 v) {
        double length = Math.sqrt(v.x * v.x + v.z * v.z);
        return length < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(v.x / length, 0.0, v.z / length);
    }

    /**
     * Horizontal distance between two entities, ignoring height.
     */
    static double flat(Entity a, Entity b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * The opposing side as seen by the enemy: node lookup, hittable victims, whether the fight is
     * over, damage conversion both ways and hurt notification.
     */
    interface Foes {
        LivingEntity body(int node);

        List<LivingEntity> victims();

        boolean partnerBusy();

        boolean over();

        double struck(Casting.Cast cast, LivingEntity target, int node);

        boolean accepts(Entity entity);

        double taken(DamageSource source, float amount);

        void hurt(Entity attacker, double lost, Brain.Reaction reaction);
    }
}
