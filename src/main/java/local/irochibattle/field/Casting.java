/*
 * Runs one active cast at a time from start through lock, fire and impact, and separately moves
 * any number of projectiles against an abstract World, with all output going to Hits. start()
 * resolves a placement via shot(), turns the caster, schedules lockAt, fireAt and hitAt, and may
 * lock or fire at once. step() must be called every tick: it tracks the target, locks, fires,
 * lands, launches a projectile or advances a movement move, applies hits, and returns the cast
 * when it finishes. fly() advances projectiles on its own. The aim point is kept as
 * forward/side/up offsets from the caster's feet and yaw, so it moves with the caster, and because
 * Hits callbacks may cut the cast, step rechecks `now` after each one.
 */
package local.irochibattle.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 発動シーケンス: 捕捉 → ロック → 着弾/発射、飛翔弾、命中判定。 */
final class Casting {

    /** キャスター側の位置・向き・周囲の抽象。 */
    interface World {
        /**
         * aim(), mouth(), place() and anchor() all read this afresh on every call, so they follow
         * the caster wherever put() has moved it.
         */
        Vec3 feet();

        float yaw();

        double width();

        double height();

        /**
         * Called by start() with the placement yaw and by every step() with cast.yaw, so the
         * caster's visible facing matches the cast.
         */
        void face(float yaw);

        /** from→to を遮られるまで進んだ終点。 */
        Vec3 end(Vec3 from, Vec3 to);

        /** 相手ボディ (見つからない/不在なら null)。 */
        Body body(int key);

        /** 命中判定の対象ボディ一覧。 */
        List<Body> victims();

        /** from→to へ歩行移動した到達点。 */
        Vec3 walk(Vec3 from, Vec3 to);

        /** キャスターの足元を指定座標へ置く。 */
        void put(Vec3 feet);

        /** aim の着地点 (着地できなければ null)。 */
        Vec3 land(Vec3 aim);
    }

    /**
     * key indexes Cast.hit for the per-body hit interval; aimed casts never hit a body whose key
     * is negative.
     */
    record Body(int key, Vec3 feet, AABB box) {}

    /** 着弾演出・被弾の出力先。 */
    interface Hits {
        /**
         * damage is the tick count 1 + lasts/every for area casts (for example lasts 20, every 5
         * gives 5), 1 for single patterns and projectiles; an implementation may call cut(), which
         * step detects.
         */
        void hit(Cast cast, Body body, int damage);

        /** ロック時の通知。 */
        void locked(Cast cast);

        /** 発射時の通知。 */
        void fire(Cast cast);

        /** 飛翔弾1ステップの軌跡 (from→to)。既定は何もしない。 */
        default void flew(Cast cast, Vec3 from, Vec3 to) {
        }

        /** 飛翔弾の命中。既定は何もしない。 */
        default void landed(Cast cast, Body body) {
        }

        /** hide 発動の不可視化の切替。既定は何もしない。 */
        default void hide(Cast cast, boolean on) {
        }
    }

    /** 1回の発動の全状態。 */
    static final class Cast {
        final FieldRules.Pattern pattern;
        /**
         * Index handed to world.body; with both set, the partner 1 - body must also exist.
         */
        final int body;
        final boolean both;
        final int startedAt;
        /**
         * now + windup; windup is at least 1, so lockAt and fireAt never fall after this tick.
         */
        final int hitAt;
        final int lockAt;
        final int fireAt;
        /**
         * Maximum degrees turned per tick before lock; cast() passes 0, which freezes the yaw
         * until lock.
         */
        final float track;
        float yaw;

        double ahead, up, side;            // 捕捉点のアンカー (前方・高さ・横)
        Vec3 before;                       // 移動技: 前ティックの足元
        Vec3 start;                        // 開始点 (arcの始点)
        Vec3 end;                          // 移動技の終点 (ロック時に確定)
        boolean locked, fired, stopped;
        boolean hidden;                    // hide 張り済み (着弾時に外す)
        /**
         * A body is hit again only once every ticks have passed since its entry here.
         */
        final Map<Integer, Integer> hit = new HashMap<>(); // key → 最終命中tick
        boolean landed;                    // 一度でも命中した
        boolean aimed;                     // 捕捉対象だけを命中対象にする

        Cast(FieldRules.Pattern pattern, int body, boolean both, int startedAt, int hitAt,
                int lockAt, int fireAt, float track, float yaw) {
            this.pattern = pattern;
            this.body = body;
            this.both = both;
            this.startedAt = startedAt;
            this.hitAt = hitAt;
            this.lockAt = lockAt;
            this.fireAt = fireAt;
            this.track = track;
            this.yaw = yaw;
        }

        /**
         * Halving MIN_VALUE keeps now - lastHit from overflowing while making it huge, so a body's
         * first hit always passes the interval check.
         */
        int lastHit(int key) {
            return hit.getOrDefault(key, Integer.MIN_VALUE / 2);
        }
    }

    /** 飛翔弾 1発。 */
    static final class Flight {
        final Cast cast;
        Vec3 at;
        final Vec3 dir;
        /**
         * Remaining range, starting at pattern.size and reduced by each step fly() takes.
         */
        double left;

        Flight(Cast cast, Vec3 at, Vec3 dir, double left) {
            this.cast = cast;
            this.at = at;
            this.dir = dir;
            this.left = left;
        }
    }

    private final FieldRules rules;
    private final World world;
    private final Hits hits;
    /**
     * The single active cast; null when idle. Projectiles in flying outlive it.
     */
    private Cast now;
    private final List<Flight> flying = new ArrayList<>();

    Casting(FieldRules rules, World world, Hits hits) {
        this.rules = rules;
        this.world = world;
        this.hits = hits;
    }

    Cast now() {
        return now;
    }

    /** 発動の強制中断。 */
    void cut() {
        // now is cleared before the hide callback runs, so step's identity checks see the cut even
        // if the callback re-enters.
        final Cast cut = now;
        now = null;
        if (cut != null && cut.hidden) {
            cut.hidden = false;
            hits.hide(cut, false);
        }
    }

    /** 中断し、飛翔弾も消す。 */
    void clear() {
        cut();
        flying.clear();
    }

    List<Flight> flying() {
        // Returns the live list, so callers see removals made by fly().
        return flying;
    }

    /** 回頭・ロック・アンカーのいずれかで対象に追従する型か。 */
    static boolean follows(FieldRules.Pattern pattern) {
        // circle patterns count as following only through turn, even if they lock or are anchored.
        return pattern.turn > 0F
                || (!FieldShape.circle(pattern) && (pattern.lock > 0 || FieldShape.anchored(pattern)));
    }

    /** 対象 (flip なら両方) へ向けた配置を求める。対象不在なら null。 */
    FieldShape.Place shot(FieldRules.Pattern pattern, int i, boolean flip) {
        final Body a = world.body(i);
        // flip pairs body i with 1 - i, so only keys 0 and 1 can be paired.
        final Body b = flip ? world.body(1 - i) : null;
        if (a == null || (flip && b == null)) {
            return null;
        }
        final Vec3 from = world.feet();
        final float face = FieldShape.facing(from, a.feet(), b == null ? null : b.feet());
        final float yaw = FieldShape.body(pattern, face, world.yaw());
        final Vec3 mouth = mouth(yaw);
        final Vec3 aim = FieldShape.aim(pattern, from, yaw, world.width(), mouth,
                a.box(), a.feet(), b == null ? null : b.box(), b == null ? null : b.feet());
        if (FieldShape.moves(pattern)) {
            // Movement moves place the shape at the walked endpoint, with before at the current
            // feet, so the shape spans the whole path.
            final Vec3 end = path(from, way(pattern, yaw), pattern.size);
            return new FieldShape.Place(end, from, yaw, world.width(), world.height(), from, end, aim);
        }
        // 直線は口から、それ以外は足元から。
        final boolean via = FieldShape.line(pattern);
        return new FieldShape.Place(from, from, yaw, world.width(), world.height(),
                via ? mouth : from, via ? world.end(mouth, aim) : aim, aim);
    }

    private static float way(FieldRules.Pattern pattern, float yaw) {
        return FieldShape.leap(pattern) ? yaw + 180F : yaw;   // leap は逆向き
    }

    /** yaw 方向へ want だけ歩いた到達点。 */
    Vec3 path(Vec3 from, float yaw, double want) {
        return world.walk(from, from.add(FieldShape.dir(yaw).scale(want)));
    }

    boolean reaches(FieldRules.Pattern pattern, int i, boolean flip) {
        final FieldShape.Place place = shot(pattern, i, flip);
        // world.body(i) is non-null here because shot() returned a placement only after finding
        // it.
        return place != null
                && FieldShape.inside(pattern, place, world.body(i).box())
                && (!flip || FieldShape.inside(pattern, place, world.body(1 - i).box()));
    }

    /** 構え時間を指定した発動。 */
    Cast cast(FieldRules.Pattern pattern, int windup, int lockTicks, int now) {
        // Body 0, no flip, track 0; lockTicks doubles as lead, and aimed restricts hits to the
        // captured body when pattern.aim > 0.
        return start(pattern, 0, false, lockTicks, now, 0F,
                Math.max(1, windup), pattern.lock, pattern.aim > 0);
    }

    /** 構え時間を型または lead から決める発動。 */
    Cast begin(FieldRules.Pattern pattern, int i, boolean flip, int lead, int now, float track, int windup) {
        // Without a pattern windup the budget is at least 8; for example lead 5 gives 8, and a
        // caller windup of 6 then trims it to min(8, 5) = 5.
        int budget = pattern.windup > 0 ? pattern.windup : Math.max(8, lead);
        if (pattern.windup <= 0 && windup > 0) {
            budget = Math.max(1, Math.min(budget, windup - 1));  // windup 指定時はその手前に収める
        }
        return start(pattern, i, flip, lead, now, track, budget, pattern.lock, false);
    }

    private Cast start(FieldRules.Pattern pattern, int i, boolean flip, int lead, int now,
            float track, int windup, int lock, boolean aimed) {
        final FieldShape.Place place = shot(pattern, i, flip);
        if (place == null) {
            return null; // 相手不在
        }
        world.face(place.yaw());
        final int hitAt = now + windup;
        // circle は lead 以上のロック窓を確保する (hide を除く)
        final boolean far = FieldShape.circle(pattern) && !pattern.hide;
        // Example: now 100, windup 20 gives hitAt 120; a circle with lock 4 and lead 10 locks at
        // 120 - 10 = 110 and fires at 110. With lock 0 it locks on the spot.
        final int locked = far ? Math.max(lock, lead) : lock;
        final int lockAt = lock > 0 ? Math.max(now, hitAt - locked) : now;
        final int fireAt = Math.max(now, hitAt - lead);
        final Cast cast = new Cast(pattern, i, flip, now, hitAt, lockAt, fireAt, track, place.yaw());
        cast.aimed = aimed;
        // Anchoring uses the caster's current feet and the placement yaw, so it must run after the
        // yaw is fixed in the Cast.
        anchor(cast, place.aim());
        cast.before = cast.start = world.feet();
        // The cast becomes current before the hide, lock and fire callbacks so they observe it.
        this.now = cast;
        if (pattern.hide) {
            cast.hidden = true;
            hits.hide(cast, true);
        }
        // Either step may already be due on the starting tick, so it runs here rather than waiting
        // for the next step().
        if (lockAt <= now) {
            lock(cast);
        }
        if (cast.fireAt <= now) {
            fire(cast);
        }
        return cast;
    }

    /** 毎tick … ロック→発射→着弾→命中判定。完了したcastを返す。 */
    Cast step(int now) {
        final Cast cast = this.now;
        if (cast == null) {
            return null;
        }
        final FieldRules.Pattern pattern = cast.pattern;
        if (!cast.locked) {
            // ロック前は対象へ追従
            final FieldShape.Place place = shot(pattern, cast.body, cast.both);
            if (place != null) {
                // wrapDegrees takes the short way round: placement 170 against yaw -170 gives -20,
                // clamped by track 5 to -5, so yaw becomes -175.
                cast.yaw += Mth.clamp(Mth.wrapDegrees(place.yaw() - cast.yaw), -cast.track, cast.track);
                if (FieldShape.circle(pattern)) {
                    anchor(cast, place.aim()); // circle はアンカーも追従
                }
            }
            // Tracking runs before the lock check, so the tick that locks still turns once more
            // first.
            if (now >= cast.lockAt) {
                lock(cast);
            }
        } else if (pattern.turn > 0F) {
            // ロック後は turn の範囲で回頭
            final Body target = world.body(cast.body);
            if (target != null) {
                // After lock the target's feet are followed directly, limited by turn per tick
                // instead of by track.
                final float desired = FieldShape.body(pattern,
                        FieldShape.yaw(world.feet(), target.feet()), cast.yaw);
                cast.yaw += Mth.clamp(Mth.wrapDegrees(desired - cast.yaw), -pattern.turn, pattern.turn);
            }
        }
        world.face(cast.yaw);

        // The lock callback may have cut this cast, so firing happens only if it is still current.
        if (this.now == cast && !cast.fired && now >= cast.fireAt) {
            fire(cast);
        }
        if (this.now != cast || now < cast.hitAt) {
            return null;
        }

        // Landing happens only on the exact hitAt tick, then the anchor and before are reset to
        // the new feet.
        if (now == cast.hitAt && pattern.arrive) {
            final Vec3 crater = world.land(aim(cast));
            if (crater != null) {
                world.put(crater);
                anchor(cast, crater); // 新足元で再アンカー
            }
            cast.before = world.feet();
        }

        if (cast.hidden) {
            cast.hidden = false;   // 着弾: 不可視を外す
            hits.hide(cast, false);
        }

        // A projectile ends the cast immediately; fly() carries it on with pattern.size as its
        // range.
        if (FieldShape.shot(pattern)) {
            // 飛翔弾は口から aim へ発射
            final Vec3 mouth = mouth(cast.yaw);
            final Vec3 dir = aim(cast).subtract(mouth);
            // If the aim point coincides with the mouth, the projectile falls back to the yaw
            // direction rather than normalizing a zero vector.
            final Vec3 heading = dir.lengthSqr() < 1e-9 ? FieldShape.dir(cast.yaw) : dir.normalize();
            flying.add(new Flight(cast, mouth, heading, pattern.size));
            this.now = null;
            return cast;
        }

        // cast.end is always set here because lockAt never exceeds hitAt and the lock check runs
        // earlier in this step.
        if (FieldShape.moves(pattern) && !cast.stopped) {
            // 移動技: 終点へ size/lasts ずつ前進
            cast.before = world.feet();
            // Example: size 6, lasts 3 gives 2 blocks per tick horizontally, with height changing
            // in proportion to the remaining rise.
            final double step = pattern.size / Math.max(1, pattern.lasts);
            final double gx = cast.end.x - cast.before.x;
            final double gz = cast.end.z - cast.before.z;
            final double gd = Math.sqrt(gx * gx + gz * gz);
            // When the goal is within one step the caster snaps onto it and the move stops, which
            // also ends the cast below.
            if (gd <= step) {
                world.put(cast.end);
                cast.stopped = true;
            } else {
                Vec3 next = cast.before.add(
                        gx / gd * step, (cast.end.y - cast.before.y) * step / gd, gz / gd * step);
                if (FieldShape.leap(pattern) && pattern.height > 0F) {
                    // leap は放物線
                    next = arc(cast, next);
                }
                world.put(next);
            }
        }

        // Leaps never hit, and single patterns stop checking once they have landed a hit.
        if (!FieldShape.leap(pattern) && !(pattern.single && cast.landed)) {
            final int count = pattern.single ? 1 : 1 + pattern.lasts / Math.max(1, pattern.every);
            final FieldShape.Place place = place(cast);
            List<Body> struck = new ArrayList<>();
            if (cast.aimed) {
                // 捕捉対象だけ
                final Body body = world.body(cast.body);
                if (body != null && body.key() >= 0
                        && now - cast.lastHit(body.key()) >= Math.max(1, pattern.every)) {
                    struck.add(body);
                }
            } else {
                for (Body body : world.victims()) {
                    if (now - cast.lastHit(body.key()) >= Math.max(1, pattern.every)
                            && FieldShape.inside(pattern, place, body.box())) {
                        struck.add(body);
                    }
                }
            }
            // single keeps only the nearest of several candidates, using the same rule as
            // struck().
            if (pattern.single && struck.size() > 1) {
                // single は最近接1体
                struck = List.of(nearest(pattern, place, struck));
            }
            for (Body body : struck) {
                cast.hit.put(body.key(), now);
                cast.landed = true;
                hits.hit(cast, body, count);
                // A hit callback cut the cast; remaining bodies are skipped and nothing is
                // returned.
                if (this.now != cast) { // 命中処理で中断された
                    return null;
                }
            }
        }

        // Ends after lasts ticks past impact, or as soon as a movement move reaches its end.
        if (now >= cast.hitAt + pattern.lasts || cast.stopped) {
            this.now = null;
            return cast;
        }
        return null;
    }

    /** 飛翔弾・移動技以外で今命中する最近接の1体。 */
    Body struck(Cast cast) {
        // Unlike step, this ignores the hit interval and only reports who is inside now.
        if (FieldShape.shot(cast.pattern) || FieldShape.moves(cast.pattern)) {
            return null; // 飛翔弾・移動技は step で命中する
        }
        if (cast.aimed) {
            final Body body = world.body(cast.body);
            return body != null && body.key() >= 0 ? body : null;
        }
        final FieldShape.Place place = place(cast);
        final List<Body> inside = new ArrayList<>();
        for (Body body : world.victims()) {
            if (FieldShape.inside(cast.pattern, place, body.box())) {
                inside.add(body);
            }
        }
        return inside.isEmpty() ? null : nearest(cast.pattern, place, inside);
    }

    private static Body nearest(FieldRules.Pattern pattern, FieldShape.Place place, List<Body> bodies) {
        // circle は aim、それ以外は前ティックの原点からの最近接
        final Vec3 origin = FieldShape.circle(pattern) ? place.aim() : place.before();
        Body best = bodies.get(0);
        for (Body body : bodies) {
            if (body.box().getCenter().distanceToSqr(origin)
                    < best.box().getCenter().distanceToSqr(origin)) {
                best = body;
            }
        }
        return best;
    }

    /** arc … 始点-終点間の t 位置に h·4t(1-t) の高さを足す。 */
    private Vec3 arc(Cast cast, Vec3 at) {
        // Example: horizontal span 10 and a point 5 from the start gives t 0.5 and 4·0.5·0.5 = 1,
        // so full height at mid-span.
        final double span = Math.sqrt(
                (cast.end.x - cast.start.x) * (cast.end.x - cast.start.x)
                        + (cast.end.z - cast.start.z) * (cast.end.z - cast.start.z));
        if (span < 1e-6) {
            return at;
        }
        final double t = Mth.clamp(Math.sqrt(
                (at.x - cast.start.x) * (at.x - cast.start.x)
                        + (at.z - cast.start.z) * (at.z - cast.start.z)) / span, 0D, 1D);
        final double baseY = cast.start.y + (cast.end.y - cast.start.y) * t;
        return new Vec3(at.x, baseY + cast.pattern.height * 4F * t * (1D - t), at.z);
    }

    /** 飛翔弾を1ステップ進める。 */
    void fly() {
        if (flying.isEmpty()) {
            return;
        }
        // Iterates a copy because hits remove projectiles from flying during the loop.
        for (Flight flight : new ArrayList<>(flying)) {
            final FieldRules.Pattern pattern = flight.cast.pattern;
            // Moves at least 0.05 per tick but never past the remaining range.
            final double step = Math.min(flight.left, Math.max(0.05D, pattern.speed));
            final Vec3 next = flight.at.add(flight.dir.scale(step));
            // block is where terrain stops this step; bodies are tested only along the
            // unobstructed segment.
            final Vec3 block = world.end(flight.at, next);
            Body struck = null;
            double nearest = Double.MAX_VALUE;
            Vec3 stop = block;
            // 幅で太らせた箱との交差
            for (Body body : world.victims()) {
                // The hit box is widened by half the pattern width on every side, giving
                // projectiles thickness.
                final AABB card = body.box().inflate(pattern.width * 0.5);
                final Vec3 hit;
                final double dist;
                // A projectile that starts inside a box hits at distance 0 and wins over any
                // other.
                if (card.contains(flight.at)) {
                    hit = flight.at;   // 既に箱の中
                    dist = 0D;
                } else {
                    final Optional<Vec3> clip = card.clip(flight.at, block);
                    if (clip.isEmpty()) {
                        continue;
                    }
                    hit = clip.get();
                    dist = hit.distanceToSqr(flight.at);
                }
                // Squared distances suffice for picking the first body along the segment.
                if (dist < nearest) {
                    nearest = dist;
                    struck = body;
                    stop = hit;
                }
            }
            // The trail is reported up to the hit point, or to block when nothing is struck.
            hits.flew(flight.cast, flight.at, stop);
            if (struck != null) {
                flying.remove(flight);
                flight.cast.landed = true;
                hits.landed(flight.cast, struck);
                hits.hit(flight.cast, struck, 1);
                continue;
            }
            flight.left -= step;
            flight.at = block;
            // block short of next means terrain stopped it; otherwise it disappears once the range
            // is spent.
            if (block.distanceToSqr(next) > 1e-6 || flight.left <= 1e-6) {
                flying.remove(flight); // 遮断物/射程の尽きで消滅
            }
        }
    }

    /** ロック: 移動技は終点を確定する。 */
    private void lock(Cast cast) {
        cast.locked = true;
        if (FieldShape.moves(cast.pattern)) {
            // The endpoint is fixed once, from the feet and yaw at lock time, and later steps walk
            // toward it.
            cast.end = path(world.feet(), way(cast.pattern, cast.yaw), cast.pattern.size);
        }
        hits.locked(cast);
    }

    private void fire(Cast cast) {
        cast.fired = true;
        hits.fire(cast);
    }

    /** box にこの発動の命中範囲がかかるか。 */
    boolean threatens(Cast cast, AABB box) {
        // Leaps are excluded first, so the dash path below never needs the reversed leap
        // direction.
        if (FieldShape.leap(cast.pattern)) {
            return false; // 跳躍は命中しない
        }
        if (!FieldShape.dash(cast.pattern)) {
            return inside(cast, box);
        }
        final Vec3 feet = world.feet();
        // Before lock the endpoint is recomputed from the current feet and yaw on every call.
        final Vec3 end = cast.end != null ? cast.end : path(feet, cast.yaw, cast.pattern.size);
        return FieldShape.inside(cast.pattern,
                new FieldShape.Place(end, feet, cast.yaw, world.width(), world.height(), feet, end,
                        aim(cast)),
                box);
    }

    /**
     * Unlike threatens(), this applies way(), so a leap's predicted endpoint lies behind the
     * caster.
     */
    Vec3 dashEnd(Cast cast) {
        return cast.end != null ? cast.end : path(world.feet(), way(cast.pattern, cast.yaw), cast.pattern.size);
    }

    boolean inside(Cast cast, AABB box) {
        return FieldShape.inside(cast.pattern, place(cast), box);
    }

    /** 現時点の配置 … 表示・命中判定の共通形。 */
    FieldShape.Place place(Cast cast) {
        final Vec3 me = world.feet();
        final Vec3 aim = aim(cast);
        final boolean via = FieldShape.line(cast.pattern);
        final Vec3 mouth = via ? mouth(cast.yaw) : me;
        // For movement moves the origin is the previous tick's feet, so the shape covers the
        // distance just travelled.
        return new FieldShape.Place(me, FieldShape.moves(cast.pattern) ? cast.before : me,
                cast.yaw, world.width(), world.height(), mouth, via ? world.end(mouth, aim) : aim, aim);
    }

    Vec3 aim(Cast cast) {
        // Rebuilds the world aim point from the stored offsets at the current feet and yaw.
        return world.feet()
                .add(FieldShape.dir(cast.yaw).scale(cast.ahead))
                .add(FieldShape.dir(cast.yaw + 90F).scale(cast.side))
                .add(0D, cast.up, 0D);
    }

    /** 捕捉点を yaw 基準の前方・横・高さへ分解して保持する。 */
    private void anchor(Cast cast, Vec3 point) {
        // Projects the offset onto the yaw direction and its +90° direction; aim() recombines
        // them, so the point holds its position relative to the caster as feet and yaw change.
        final Vec3 off = point.subtract(world.feet());
        final Vec3 back = FieldShape.dir(cast.yaw);
        final Vec3 side = FieldShape.dir(cast.yaw + 90F);
        cast.ahead = off.x * back.x + off.z * back.z;
        cast.side = off.x * side.x + off.z * side.z;
        cast.up = off.y;
    }

    /** キャスターの口の位置。 */
    Vec3 mouth(float yaw) {
        // Derived from the current feet and caster size plus rules.mouth, so it follows put() and
        // yaw changes.
        return FieldShape.mouth(world.feet(), yaw, world.width(), world.height(), rules.mouth);
    }
}
