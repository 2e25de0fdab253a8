/*
 * Each client tick picks a target entity id from the held ball and the view ray, sends it to the
 * server in an Aim packet, and keeps the Odds reply passed to accept. Replies are matched against
 * the current target, so an answer for an entity no longer aimed at is dropped. The shown value is
 * animated over wall-clock time rather than ticks: accept records the start value, end value,
 * start time, duration and curve, and gauge recomputes from them on every read. All state is
 * static and shared by the tick handler, the reply handler and the read accessors.
 */
package local.irochionline.capture;

import com.pixelmonmod.pixelmon.api.pokemon.item.pokeball.PokeBall;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.items.PokeBallItem;
import com.pixelmonmod.pixelmon.items.PokeBallPart;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 抓捕率读数的客户端一半。决定“此刻瞄着谁”，问服务端，再把回答平滑地显示给玩家。
 *
 * <p>手持精灵球时，直接瞄中的野生宝可梦就是目标；没瞄中任何东西时，上一个目标只要还活着、
 * 仍在准星圈内、没被别的生物挡住，就继续保留，被方块挡住也有一段宽限。
 *
 * <p>读数平滑：每条新回答从当前画面值过渡到新值；换了对象则从 0 重新填充。
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class CaptureTarget {

    private CaptureTarget() {
    }

    /** 持球时的瞄准搜索距离。 */
    private static final double RANGE = 32.0;
    /** 对象和球都没变时，每隔这么多 tick 重新询问一次。 */
    private static final int ASK_AGAIN = 10;

    /**
     * 保留上一个目标时允许的最远距离，比搜索距离宽一些。
     */
    private static final double KEEP_RANGE = 36.0;
    /** 保留的目标被方块挡住后最多再留这么多 tick。 */
    private static final int HIDDEN_GRACE = 12;
    /** 准星圈半径，按屏幕高度的比例计。 */
    private static final float RADIUS = 0.104F;

    /**
     * 首次填充的时长（秒）：基础值加上随百分比增长的部分。
     */
    private static final float GAUGE_BASE = 0.37F;
    private static final float GAUGE_PER = 0.3F;
    /** 同一目标数值变化时的过渡时长（秒）。 */
    private static final float RETARGET = 0.33F;

    /** 三次贝塞尔缓动，端点固定为 (0,0) 与 (1,1)。 */
    private record Curve(float x1, float y1, float x2, float y2) {
        /**
         * @param t 已完成时间比例
         * @return 进度比例
         */
        float at(float t) {
            if (t <= 0.0F) return 0.0F;
            if (t >= 1.0F) return 1.0F;
            // 二分求出 x(u) = t 的参数 u
            float lo = 0.0F;
            float hi = 1.0F;
            float u = t;
            for (int i = 0; i < 20; i++) {
                u = (lo + hi) / 2.0F;
                if (axis(u, x1, x2) < t) lo = u;
                else hi = u;
            }
            return axis(u, y1, y2);
        }

        /**
         * One coordinate of the cubic Bézier with end points 0 and 1 in Bernstein form; the u³
         * term is the end point 1 times its weight.
         */
        private static float axis(float u, float p1, float p2) {
            float i = 1.0F - u;
            return 3.0F * i * i * u * p1 + 3.0F * i * u * u * p2 + u * u * u;
        }
    }

    /**
     * 首次填充：略微冲过目标再回落。
     */
    private static final Curve FILL = new Curve(0.7F, 0.0F, 0.18F, 1.35F);
    /**
     * 数值变化：快速过渡，不过冲。
     */
    private static final Curve WHIP = new Curve(0.76F, 0.0F, 0.24F, 1.0F);

    /**
     * Counts every client tick; askedAt is compared against it to space out the periodic re-asks.
     */
    private static int ticks;
    private static int target = -1;
    private static int askedAt;
    /** 上次记下的手持精灵球名；换球时重新询问。 */
    private static String ball = "";
    /** 当前目标是直接瞄中的，而不是靠准星圈保留的。 */
    private static boolean direct;
    /** 保留的目标连续看不见的 tick 数；看得见时清零。 */
    private static int hiddenTicks;
    /** 最近一次记下的世界 FOV。 */
    private static double worldFov = 70.0;

    /**
     * shown is the last accepted reply for the current target, and null means nothing to show. The
     * value fields describe one transition from valueFrom at valueAt (System.nanoTime) to valueTo
     * over valueTime seconds along valueCurve.
     */
    private static CaptureAim.Odds shown;
    private static long valueAt;
    private static float valueFrom;
    private static float valueTo;
    /**
     * Starts at 1 so gauge() never divides by zero before the first reply.
     */
    private static float valueTime = 1.0F;
    private static Curve valueCurve = FILL;

    static void accept(CaptureAim.Odds reply) {
        if (reply.entityId() != target) return;
        long now = System.nanoTime();
        // HIDDEN clears the display but keeps the target, so the periodic re-ask can bring a
        // reading back.
        if (reply.kind() == CaptureAim.HIDDEN) {
            shown = null;
            return;
        }
        // BLOCKED 没有百分比，按 0 计。
        float to = reply.kind() == CaptureAim.RATE ? percent(reply.permille()) : 0.0F;
        if (shown != null && shown.entityId() == reply.entityId() && shown.kind() == reply.kind()) {
            // 同一目标、同一种回答：数值变了才重新过渡。
            if (to != valueTo) {
                // Starting from the value on screen keeps the change continuous. The clamp is
                // needed because FILL can overshoot past 100.
                valueFrom = Mth.clamp(gauge(), 0.0F, 100.0F);
                valueTo = to;
                valueAt = now;
                valueTime = RETARGET;
                valueCurve = WHIP;
            }
        } else {
            // A new entity, or a switch between RATE and BLOCKED, refills from 0. The duration
            // grows with the end value: 50% takes 0.37 + 0.3 × 0.5 = 0.52 s.
            valueFrom = 0.0F;
            valueTo = to;
            valueAt = now;
            valueTime = GAUGE_BASE + GAUGE_PER * to / 100.0F;
            valueCurve = FILL;
        }
        shown = reply;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // The target and reply are cleared and the remembered ball is emptied, so the next session
        // starts with nothing shown.
        target = -1;
        shown = null;
        ball = "";
        direct = false;
        hiddenTicks = 0;
    }

    /** 当前瞄着的实体 id；没有时为 -1。 */
    static int held() {
        return target;
    }

    static CaptureAim.Odds odds(int id) {
        // Returns the reply only while it belongs to id and id is still the target, so a caller
        // never gets odds for another entity.
        return shown != null && shown.entityId() == id && target == id ? shown : null;
    }

    /** 当前过渡中的读数。 */
    static float gauge() {
        // k is elapsed seconds over duration: 0.26 s into a 0.52 s fill gives k = 0.5. Once k
        // passes 1, Curve.at holds the end value.
        float k = (System.nanoTime() - valueAt) / 1_000_000_000.0F / valueTime;
        return Mth.lerp(valueCurve.at(k), valueFrom, valueTo);
    }

    /** 显示用的整数，夹在起点与终点之间，不越过目标数。 */
    static int number() {
        // Clamping to the span between start and end hides FILL's overshoot in the digits, while
        // gauge() itself still overshoots.
        return Math.round(Mth.clamp(gauge(), Math.min(valueFrom, valueTo), Math.max(valueFrom, valueTo)));
    }

    /**
     * 最近记下的世界 FOV。
     */
    static double fov() {
        return worldFov;
    }

    /** 调试用的状态描述。 */
    public static String debug() {
        CaptureAim.Odds o = shown;
        return "target=" + target
                + " ball=" + ball
                + " hold="
                + (target < 0 ? "none" : direct ? "direct" : "ring")
                + (o == null
                        ? " answer=none"
                        : " kind=" + o.kind()
                                + " permille=" + o.permille()
                                + " captured=" + o.captured()
                                + " note=" + o.note()
                                + " value=" + String.format(Locale.ROOT, "%.1f", gauge()));
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The counter advances every tick, including ticks where nothing is targeted.
        ticks++;

        // 直视优先。
        int id = -1;
        // This local shadows the field. The field keeps the previous tick's name for change
        // detection, so it is written through CaptureTarget.ball.
        String ball = "";
        ClientPacketListener connection = mc.getConnection();
        // Targeting runs only in a world with no screen open, not as a spectator, and only when
        // the server has the Aim channel; otherwise id stays -1 and the target is dropped below.
        if (mc.player != null
                && mc.level != null
                && mc.screen == null
                && !mc.player.isSpectator()
                && connection != null
                && connection.hasChannel(CaptureAim.Aim.TYPE)) {
            ball = heldBall(mc.player);
            if (!ball.isEmpty()) {
                Entity aim = aimed(mc, mc.player);
                // An aimed entity that is not a PixelmonEntity is an occluder returned by aimed().
                // It is non-null, so the retention branch is skipped and the target is dropped.
                direct = aim instanceof PixelmonEntity;
                if (direct) {
                    id = aim.getId();
                    hiddenTicks = 0;
                } else if (aim == null && target >= 0 && mc.level.getEntity(target) instanceof PixelmonEntity previous) {
                    // 保留上一个目标：还活着、还在圈里、没被别的生物挡住。
                    boolean keep = previous.isAlive()
                            && inRing(mc.player, previous)
                            && !coveredByOther(mc.player, previous);
                    if (!keep) {
                        id = -1;
                    } else {
                        // Each tick out of sight adds one and any visible tick resets the count. A
                        // target therefore survives 12 hidden ticks and is dropped on the 13th.
                        hiddenTicks = inSight(mc, mc.player, previous) ? 0 : hiddenTicks + 1;
                        if (hiddenTicks <= HIDDEN_GRACE) {
                            id = target;
                        }
                    }
                }
            }
        }

        if (id < 0) {
            target = -1;
            CaptureTarget.ball = ball;
            shown = null;
            return;
        }
        // A new target always asks at once; failing that, a changed ball asks; otherwise the
        // server is asked again every ASK_AGAIN ticks.
        if (id != target) {
            target = id;
            CaptureTarget.ball = ball;
            shown = null; // 不拖着上一只的分数走
            ask();
        } else if (!ball.equals(CaptureTarget.ball)) {
            CaptureTarget.ball = ball;
            ask();
        } else if (ticks - askedAt >= ASK_AGAIN) {
            ask();
        }
    }

    private static void ask() {
        // Every ask, including those caused by a target or ball change, restarts the ASK_AGAIN
        // interval.
        askedAt = ticks;
        PacketDistributor.sendToServer(new CaptureAim.Aim(target));
    }

    private static String heldBall(LocalPlayer player) {
        // 主手优先，其次副手。
        for (ItemStack stack : new ItemStack[] { player.getMainHandItem(), player.getOffhandItem() }) {
            if (stack.getItem() instanceof PokeBallItem) {
                Optional<PokeBall> ball = PokeBallPart.getPokeBall(stack);
                if (ball.isPresent()) return ball.map(PokeBall::getName).orElse("");
            }
        }
        return "";
    }

    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        // 只记按配置算出的 FOV。
        if (event.usedConfiguredFov()) {
            worldFov = event.getFOV();
        }
    }

    /**
     * 实体离视线最近的点在 KEEP_RANGE 内，且落在准星圈对应的视锥内才算在圈里。
     */
    private static boolean inRing(LocalPlayer player, Entity entity) {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getViewVector(1.0F);
        // offset runs from the eye to the box point nearest the view ray, and depth is its length
        // along the look vector.
        Vec3 offset = nearest(eye, look, entity.getBoundingBox()).subtract(eye);
        double depth = offset.dot(look);
        // Points level with or behind the eye are out, and so are points farther than 36 blocks.
        if (depth <= 0.0 || offset.lengthSqr() > KEEP_RANGE * KEEP_RANGE) return false;
        // off is the perpendicular distance divided by depth, which is the tangent of the angle
        // off the crosshair.
        double off = Math.sqrt(Math.max(0.0, offset.lengthSqr() - depth * depth)) / depth;
        double vFov = Math.toRadians(worldFov) / 2.0;
        // The screen's full height at unit depth is 2·tan(vFov), so a ring of RADIUS screen
        // heights means off ≤ 2·RADIUS·tan(vFov). At 70° FOV that is 2 × 0.104 × 0.700 ≈ 0.146,
        // about 8.3° from center.
        return off <= 2.0F * RADIUS * Math.tan(vFov);
    }

    /** 迭代逼近 AABB 上离视线最近的点。 */
    private static Vec3 nearest(Vec3 eye, Vec3 look, AABB box) {
        // Starting from the center, each pass projects the point onto the ray, never behind the
        // eye, then clamps it back into the box. Six passes give the approximation.
        Vec3 p = box.getCenter();
        for (int i = 0; i < 6; i++) {
            Vec3 rel = p.subtract(eye);
            Vec3 point = eye.add(look.scale(Math.max(0.0, rel.dot(look))));
            p = new Vec3(
                    Mth.clamp(point.x, box.minX, box.maxX),
                    Mth.clamp(point.y, box.minY, box.maxY),
                    Mth.clamp(point.z, box.minZ, box.maxZ));
        }
        return p;
    }

    /**
     * 从眼睛到中心或顶部中点，任一条没被方块挡住就算看得见。
     */
    static boolean inSight(Minecraft mc, LocalPlayer player, Entity target) {
        Vec3 eye = player.getEyePosition(1.0F);
        AABB box = target.getBoundingBox();
        Vec3[] chest = {
            box.getCenter(),
            new Vec3((box.minX + box.maxX) / 2.0, box.maxY, (box.minZ + box.maxZ) / 2.0)
        };
        for (Vec3 probe : chest) {
            // Only collision shapes block and fluids are ignored; a MISS means the segment reached
            // the probe.
            HitResult wall = mc.level.clip(new ClipContext(eye, probe,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (wall.getType() == HitResult.Type.MISS) return true;
        }
        return false;
    }

    /**
     * 准星直接指着野生宝可梦时返回它；否则沿视线在 RANGE 内、方块之前找第一只野生宝可梦，
     * 若它前面有别的生物挡着，返回挡着的那个。
     */
    static Entity aimed(Minecraft mc, LocalPlayer player) {
        // The vanilla crosshair hit is taken first when it is an ownerless PixelmonEntity that
        // passes blocksAim.
        if (mc.hitResult instanceof EntityHitResult hit && hit.getEntity() instanceof PixelmonEntity p
                && p.getOwner() == null && blocksAim(player, p)) {
            return p;
        }
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getViewVector(1.0F);
        Vec3 tip = eye.add(look.scale(RANGE));
        HitResult wall = mc.level.clip(new ClipContext(eye, tip,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // reach is squared, like the distances ProjectileUtil compares. It is either the squared
        // distance to the first block or RANGE².
        double reach = wall.getType() == HitResult.Type.MISS
                ? RANGE * RANGE : wall.getLocation().distanceToSqr(eye);
        // The search box is the player's box swept 32 blocks along the view and then grown by one
        // block.
        AABB area = player.getBoundingBox().expandTowards(look.scale(RANGE)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, tip, area,
                e -> e instanceof PixelmonEntity p && p.getOwner() == null && blocksAim(player, e), reach);
        if (hit == null) return null;
        double distance = hit.getLocation().distanceToSqr(eye);
        // A hit this close means the eye is inside the entity's box, which leaves no room for
        // anything in front of it.
        if (distance < 1.0E-4) return hit.getEntity();
        // 在命中的宝可梦之前再找一遍，别的生物先挡住就返回它。
        EntityHitResult blocker = ProjectileUtil.getEntityHitResult(player, eye, hit.getLocation(), area,
                e -> occluder(player, e), distance);
        return blocker == null ? hit.getEntity() : blocker.getEntity();
    }

    /** 可被拾取、不是自己、不是旁观者、不和自己同乘一辆载具。 */
    private static boolean blocksAim(LocalPlayer player, Entity e) {
        // Comparing root vehicles excludes the player's own mount and anything riding in the same
        // stack.
        return e != player && !e.isSpectator() && e.isPickable()
                && e.getRootVehicle() != player.getRootVehicle();
    }

    /**
     * 能挡住视线的生物：除宝可梦和盔甲架以外的活体。
     */
    private static boolean occluder(LocalPlayer player, Entity e) {
        return e instanceof LivingEntity && !(e instanceof PixelmonEntity)
                && !(e instanceof ArmorStand) && blocksAim(player, e);
    }

    /**
     * 中心和顶部中点两个探点都被别的生物挡住时返回 true。
     */
    private static boolean coveredByOther(LocalPlayer player, Entity target) {
        Vec3 eye = player.getEyePosition(1.0F);
        AABB box = target.getBoundingBox();
        Vec3[] chest = {
            box.getCenter(),
            new Vec3((box.minX + box.maxX) / 2.0, box.maxY, (box.minZ + box.maxZ) / 2.0)
        };
        for (Vec3 probe : chest) {
            // Each probe is tested along its own segment, and one clear probe is enough to report
            // the target as not covered.
            EntityHitResult other = ProjectileUtil.getEntityHitResult(player, eye, probe,
                    new AABB(eye, probe).inflate(1.0),
                    e -> e != target && occluder(player, e),
                    eye.distanceToSqr(probe));
            if (other == null) return false;
        }
        return true;
    }

    /**
     * 按百分比取颜色：0 为红，100 对应 80° 色相。
     */
    static int tone(float value) {
        // Hue runs from 0° at 0% to 0.8 × 100 = 80° at 100%, passed as a fraction of 360. Values
        // outside 0 to 100 are clamped first.
        return Mth.hsvToRgb(Mth.clamp(value, 0.0F, 100.0F) * 0.8F / 360.0F, 0.86F, 0.97F);
    }

    /**
     * 千分数换成百分数；不为 0 时不显示 0，不到 1000 时不显示 100。
     */
    static int percent(int permille) {
        // Rounds to a whole percent, then keeps 1 to 999 permille off the ends: 3 rounds to 0 and
        // becomes 1, while 996 rounds to 100 and becomes 99.
        int whole = Math.round(Mth.clamp(permille, 0, 1000) / 10.0F);
        if (permille > 0 && whole == 0) return 1;
        if (permille < 1000 && whole == 100) return 99;
        return whole;
    }

}
