package local.irochionline.race.client;

import java.util.ArrayList;
import java.util.List;

import local.irochionline.race.RaceFeed;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side camera for the race feed. Follows the racers (or an idle pacer on the lane when
 * there are none) and eases focus, side, elevation, distance and FOV toward their targets
 * from the previous camera frame.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class RaceCourse {

    private record Spot(Vec3 at, double r) {}

    // ---- aim-point lookahead: the target is pushed ahead of the cars along their
    // travel direction.
    private static final double LEAD_BIAS = 0.4;             // fraction of the ahead-span added to the aim

    // ---- rate-limited focus: the target eases toward the desired aim; a jump bigger than
    // CUT snaps instead.
    private static final double FOCUS_RATE = 6.0;            // 1/s — focus eases toward the aim
    private static final double CUT = 30.0;                  // blocks — an aim jump this large snaps, never glides

    // ---- camera: fixed 45 degree az from travel direction. Elevation/distance are
    // current state eased toward explicit targets, not equations recomputed per frame.
    private static final double AZ = 45.0;
    private static final double EL = 26.0;
    private static final double EL_STEP = 6.0;
    private static final double EL_MAX = 62.0;
    private static final double DIST_MIN = 10.0;             // closest we ever come to the focus
    private static final double DIST_MAX = 34.0;             // farthest we ever go from the focus
    private static final double FOV_AIM = 45.0;              // FOV used for fitting, and the narrowest zoom
    private static final double FOV_MAX = 70.0;              // widest allowed zoom-out
    private static final double FILL = 0.8;                  // fraction of the frame the spots may fill
    private static final double TURN_RATE = 1.5;             // heading response only; not elevation/distance
    private static final double DIST_RATE = 1.5;             // dolly response (smooth; elevation steps up)
    private static final double FOV_RATE = 2.0;
    private static final double RISE_RATE = 5.0;
    private static final double SINK_RATE = 0.8;             // elevation eases down slower than up

    // ---- idle pacer and misc
    private static final double PACE = 4.0;                  // blocks per second the idle pacer laps at
    private static final double IDLE_R = 7.0;                // radius framed around the idle pacer
    private static final double IDLE_RISE = 1.0;             // pacer height above the ground
    private static final double LANE_REACH = 8.0;            // falloff distance of lane segments for the tangent
    private static final int WANT_TICKS = 40;                // ticks the camera keeps running after the last want()
    private static final double TICK = 0.05;                 // seconds per tick

    private static List<AABB> screens = List.of();
    private static List<AABB> pictures = List.of();
    private static int[] feed = {1, 1};
    /** The lane loop as x,z pairs. */
    private static float[] lane = new float[0];
    /** along[i] = distance along the lane from point 0 to point i; along[n] is the lap length */
    private static double[] along = new double[0];
    private static double lap;
    private static float ground;
    /** the lane has a positive signed area */
    private static boolean ccw;

    /** entity ids of the racers to follow; empty means the idle pacer is followed. */
    private static int[] ids = new int[0];

    private static RaceFeed.Card card = RaceFeed.Card.none();
    private static long cardEnds;
    private static int version;

    // camera state: two snapshots interpolated each client tick. `eye == null` means the
    // camera isn't running.
    private static Vec3 focus, focusO;
    private static Vec3 eye, eyeO;
    private static Vec3 forward, side;           // travel dir + eased horizontal camera side (AZ from forward)
    private static double fov, fovO;
    private static double el;                    // current elevation (eased toward pull above)
    private static double dist;                  // current dolly distance (eased; clamped to DIST_MIN..DIST_MAX)
    private static int ticks;
    private static int wanted = Integer.MIN_VALUE / 2;

    private static final Vec3 UP = new Vec3(0, 1, 0);

    private RaceCourse() {}

    // ---- feed from the server -------------------------------------------------------

    public static void course(RaceFeed.Course c) {
        var s = new ArrayList<AABB>();
        var p = new ArrayList<AABB>();
        for (var b : c.screens()) {
            s.add(box(b));
            p.add(RaceFeed.picture(b));
        }
        screens = List.copyOf(s);
        pictures = List.copyOf(p);
        feed = p.isEmpty() ? new int[] {1, 1} : RaceFeed.feedSize(p.getFirst());
        lane = c.lane().length >= 6 ? c.lane().clone() : new float[0];
        ground = c.y();
        ccw = area(lane) > 0.0;
        // arc length: cumulative per-point distance (the pacer walks it, `lap` is the total)
        int n = lane.length / 2;
        along = new double[n + 1];
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            along[i + 1] = along[i]
                    + Math.hypot(lane[2 * j] - lane[2 * i], lane[2 * j + 1] - lane[2 * i + 1]);
        }
        lap = along[n];
        ids = new int[0];
        card = RaceFeed.Card.none();
        version++;
        reset();
    }

    public static void racers(RaceFeed.Racers r) {
        ids = r.ids().clone();
    }

    public static void card(RaceFeed.Card c) {
        card = c;
        cardEnds = System.currentTimeMillis() + c.remaining();
    }

    public static boolean present() {
        return lane.length >= 6;
    }

    static List<AABB> screens() {
        return screens;
    }

    static List<AABB> pictures() {
        return pictures;
    }

    static int[] feed() {
        return feed;
    }

    private static double aspect() {
        return (double) feed[0] / feed[1];
    }

    static float[] lane() {
        return lane;
    }

    static float ground() {
        return ground;
    }

    static int version() {
        return version;
    }

    static RaceFeed.Card card() {
        return card;
    }

    static long cardRemaining() {
        return Math.max(0, cardEnds - System.currentTimeMillis());
    }

    /** Marks the feed as still wanted; {@link #tick} stops the camera on its own once these
     *  calls stop for longer than WANT_TICKS ticks. */
    static void want() {
        wanted = ticks;
    }

    static boolean ready() {
        return eye != null;
    }

    static Vec3 eye(float pt) {
        return eyeO.lerp(eye, pt);
    }

    static Vec3 look(float pt) {
        return focusO.lerp(focus, pt);
    }

    static double fov(float pt) {
        return Mth.lerp(pt, fovO, fov);
    }

    /** yaw (CCW from +z) and pitch that look from {@code eye} at {@code look} — straight from the
     *  offset, never via an az/el round-trip that would go singular at the pole. */
    static float[] angles(Vec3 eye, Vec3 look) {
        double dx = look.x - eye.x;
        double dy = look.y - eye.y;
        double dz = look.z - eye.z;
        return new float[] {
            (float) Math.toDegrees(Math.atan2(-dx, dz)),
            (float) Math.toDegrees(-Math.atan2(dy, Math.hypot(dx, dz)))
        };
    }

    // ---- client brain ---------------------------------------------------------------

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        ticks++;
        var mc = Minecraft.getInstance();
        // off without a course, without a level, or without a recent want()
        if (!present() || mc.level == null || ticks - wanted > WANT_TICKS) {
            reset();
            return;
        }
        step(mc);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        course(RaceFeed.Course.none());
    }

    private static void reset() {
        forward = side = null;
        eyeO = eye = focusO = focus = null;
    }

    private static void step(Minecraft mc) {
        focusO = focus;
        eyeO = eye;
        fovO = fov;
        var spots = spots(mc);
        if (spots.isEmpty()) {
            return;
        }

        var mid = Vec3.ZERO;
        for (var s : spots) {
            mid = mid.add(s.at);
        }
        mid = mid.scale(1.0 / spots.size());
        var f = tangent(mid);
        forward = f != null ? f : forward != null ? forward : new Vec3(0, 0, -1);
        // horizontal perpendicular to travel, on a side fixed by the lane's winding
        var right =
                ccw ? new Vec3(-forward.z, 0, forward.x) : new Vec3(forward.z, 0, -forward.x);
        // aim ahead of the centroid by LEAD_BIAS of the farthest spot's offset along travel
        double ahead = -Double.MAX_VALUE;
        for (var s : spots) {
            var rel = s.at.subtract(mid);
            ahead = Math.max(ahead, rel.x * forward.x + rel.z * forward.z);
        }
        var look = mid.add(forward.scale(ahead * LEAD_BIAS));
        // camera side: turned AZ degrees from the perpendicular toward travel
        double az = Math.toRadians(AZ);
        var azSide = right.scale(Math.cos(az)).add(forward.scale(Math.sin(az)));

        boolean snap = focus == null || side == null || look.distanceTo(focus) > CUT;
        if (snap) { focus = look; side = azSide; }
        else {
            focus = focus.add(look.subtract(focus).scale(1 - Math.exp(-FOCUS_RATE * 0.05)));
            var s = side.add(azSide.subtract(side).scale(1 - Math.exp(-TURN_RATE * 0.05)));
            side = s.lengthSqr() > 1e-6 ? s.normalize() : azSide;
        }

        // lowest elevation step from which every spot is in clear sight; EL_MAX if none is
        double pull = EL_MAX;
        for (double e = EL; e <= EL_MAX; e += EL_STEP) {
            var d = direction(side, e);
            var eye = focus.add(d.scale(Mth.clamp(fit(spots, focus, d), DIST_MIN, DIST_MAX)));
            if (seesAll(mc.level, eye, spots)) {
                pull = e;
                break;
            }
        }

        el = snap ? pull : el + (pull - el) * (1 - Math.exp(-(pull > el ? RISE_RATE : SINK_RATE) * 0.05));

        var eyeDirection = direction(side, el);
        double want = Mth.clamp(fit(spots, focus, eyeDirection), DIST_MIN, DIST_MAX);
        dist = snap ? want : dist + (want - dist) * (1 - Math.exp(-DIST_RATE * 0.05));
        eye = focus.add(eyeDirection.scale(dist));

        // always framed from the actual camera
        double frameFov = frame(spots, eye, focus);
        fov = snap ? frameFov : fov + (frameFov - fov) * (1 - Math.exp(-FOV_RATE * 0.05));
        if (snap) {
            focusO = focus;
            eyeO = eye;
            fovO = fov;
        }
    }

    private static List<Spot> spots(Minecraft mc) {
        var out = new ArrayList<Spot>();
        for (var id : ids) {
            Entity entity = mc.level.getEntity(id);
            if (entity != null && entity.isAlive()) {
                out.add(new Spot(
                        entity.position().add(0, entity.getBbHeight() * 0.5, 0),
                        Math.max(entity.getBbWidth(), entity.getBbHeight()) * 0.5 + 0.3));
            }
        }
        if (ids.length == 0) {
            out.add(pacer(mc.level.getGameTime()));
        }
        return out;
    }

    /** Idle target that laps the lane at PACE blocks per second. */
    private static Spot pacer(long tick) {
        int n = lane.length / 2;
        double d = tick * PACE * 0.05 % lap;
        int k = 0;
        while (k < n - 1 && along[k + 1] <= d) k++;
        int j = (k + 1) % n;
        double seg = along[k + 1] - along[k];
        double f = seg < 1e-6 ? 0 : (d - along[k]) / seg;
        double x = lane[2 * k] + f * (lane[2 * j] - lane[2 * k]);
        double z = lane[2 * k + 1] + f * (lane[2 * j + 1] - lane[2 * k + 1]);
        return new Spot(new Vec3(x, ground + IDLE_RISE, z), IDLE_R);
    }

    private static Vec3 direction(Vec3 side, double el) {
        double e = Math.toRadians(el);
        return side.scale(Math.cos(e)).add(0, Math.sin(e), 0);
    }

    /** Distance along {@code d} from {@code eye} at which every spot fits within FILL of a FOV_AIM frame. */
    private static double fit(List<Spot> spots, Vec3 eye, Vec3 d) {
        double v = Math.tan(Math.toRadians(FOV_AIM) * 0.5) * FILL;
        double h = v * aspect();
        var back = d.scale(-1);
        var rt = back.cross(UP).normalize();
        var up = rt.cross(back);
        double dz = 0;
        for (var s : spots) {
            var rel = s.at.subtract(eye);
            double z = rel.dot(d);        // depth along the view axis
            dz = Math.max(dz, z + (Math.abs(rel.dot(rt)) + s.r) / h);
            dz = Math.max(dz, z + (Math.abs(rel.dot(up)) + s.r) / v);
        }
        return dz;
    }

    /** FOV (deg) that fits every spot within FILL of the frame, seen from {@code eye} looking at
     *  {@code look}; clamped to FOV_AIM..FOV_MAX. */
    private static double frame(List<Spot> spots, Vec3 eye, Vec3 look) {
        var d = look.subtract(eye).normalize();
        var rt = d.cross(UP).normalize();
        var up = rt.cross(d);
        double s = 0;
        for (var sp : spots) {
            var rel = sp.at.subtract(eye);
            double z = rel.dot(d);
            if (z < 0.5) continue;
            s = Math.max(s, (Math.abs(rel.dot(rt)) + sp.r) / z / aspect());
            s = Math.max(s, (Math.abs(rel.dot(up)) + sp.r) / z);
        }
        return Mth.clamp(2 * Math.toDegrees(Math.atan(s / FILL)), FOV_AIM, FOV_MAX);
    }

    /** Travel direction near {@code at}: lane segment directions weighted by a Gaussian falloff
     *  of their midpoints' distance; null if undefined. */
    private static Vec3 tangent(Vec3 at) {
        int n = lane.length / 2;
        if (n < 3) {
            return null;
        }
        double tx = 0;
        double tz = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            double x0 = lane[2 * i];
            double z0 = lane[2 * i + 1];
            double x1 = lane[2 * j];
            double z1 = lane[2 * j + 1];
            double dx = x1 - x0;
            double dz = z1 - z0;
            double len = Math.hypot(dx, dz);
            if (len < 1e-6) continue;
            double mx = (x0 + x1) * 0.5 - at.x;
            double mz = (z0 + z1) * 0.5 - at.z;
            double w = Math.exp(-(mx * mx + mz * mz) / (LANE_REACH * LANE_REACH));
            tx += w * dx / len;
            tz += w * dz / len;
        }
        double len = Math.hypot(tx, tz);
        return len < 1e-6 ? null : new Vec3(tx / len, 0, tz / len);
    }

    private static double area(float[] p) {
        double sum = 0;
        int n = p.length / 2;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            sum += (double) p[2 * i] * p[2 * j + 1] - (double) p[2 * j] * p[2 * i + 1];
        }
        return sum / 2;
    }

    /** True if no block lies between {@code eye} and the centre of any spot. */
    private static boolean seesAll(BlockGetter level, Vec3 eye, List<Spot> spots) {
        for (var s : spots) {
            if (firstVisible(level, eye, s.at) != null) return false;
        }
        return true;
    }

    /**
     * The first block hit on the segment from {@code from} to {@code to}, or null if the line is
     * clear. Air, barriers and light blocks don't block.
     */
    static BlockHitResult firstVisible(BlockGetter level, Vec3 from, Vec3 to) {
        return BlockGetter.traverseBlocks(from, to, level, (reader, at) -> {
            var block = reader.getBlockState(at);
            if (block.isAir() || block.is(Blocks.BARRIER) || block.is(Blocks.LIGHT)) return null;
            return block.getShape(reader, at, CollisionContext.empty()).clip(from, to, at);
        }, reader -> null);
    }

    private static AABB box(int[] b) {
        return new AABB(Math.min(b[0], b[3]), Math.min(b[1], b[4]), Math.min(b[2], b[5]),
                Math.max(b[0], b[3]) + 1, Math.max(b[1], b[4]) + 1, Math.max(b[2], b[5]) + 1);
    }
}
