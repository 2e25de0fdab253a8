/*
 * Blends the client view between the player's own camera and a fixed Pose, and while the view is
 * held there it builds mouse pick rays and outlines a hovered box. enter and leave only set the
 * target and backdate the start time. blend turns elapsed time into a smoothstepped weight and,
 * once an exit runs out, clears pose, shift and the leaving flag, so any caller of blend can end
 * the takeover. apply, projectionShift and the FOV event feed that weight into the view, and hand
 * and block outline rendering are cancelled while it is above zero. ray and highlight act only
 * when locked, meaning fully entered and not leaving.
 */
package local.irochionline.screen.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4fStack;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class CasinoCamera {
    private CasinoCamera() {}

    /**
     * Angles and fov are in degrees, as apply and ray treat them.
     */
    public record Pose(double x, double y, double z, float yaw, float pitch, float fov) {}

    private static final long IN_MS = 450;
    private static final long OUT_MS = 320;
    /**
     * A null pose means no takeover; since marks the start of the current phase and is backdated
     * so a reversal continues from the current weight.
     */
    private static Pose pose;
    private static long since;
    private static boolean leaving;
    // 视轴不过画面中心时的镜头偏移(NDC 单位);只平移投影,不改朝向/深度
    private static float shift;

    public static void enter(Pose target) {
        float was = blend();
        if (pose == null) {
            since = System.currentTimeMillis();
        } else if (leaving) {
            // Reversing a partial exit backdates the entry timer by was times IN_MS; was 0.5 sets
            // elapsed to 225 ms, t 0.5, smoothstep 0.5, so the weight carries on. When already
            // entering or locked, only the target is replaced and the timer runs on.
            since = System.currentTimeMillis() - Math.round(was * IN_MS);
            leaving = false;
        }
        pose = target;
    }

    public static void leave() {
        if (pose == null || leaving) {
            return;
        }
        float was = blend();
        // The exit timer is backdated by OUT_MS minus was times OUT_MS; from a locked view was is
        // 1, so elapsed starts at 0 and the weight starts at 1.
        since = System.currentTimeMillis() - (OUT_MS - Math.round(was * OUT_MS));
        leaving = true;
        // Clearing hover keeps a stale highlight from showing on the next entry.
        hover = null;
    }

    /** 布局侧写入镜头偏移 */
    public static void layout(float offset) {
        shift = offset;
    }

    /** 待高亮的包围盒(null=无) */
    private static AABB hover;

    public static void hover(AABB box) {
        hover = box;
    }

    static float blend() {
        if (pose == null) {
            return 0f;
        }
        float t = Mth.clamp((float) (System.currentTimeMillis() - since)
                / (leaving ? OUT_MS : IN_MS), 0f, 1f);
        // Smoothstep 3t²−2t³ eases both ends: t 0.25 gives 0.15625, t 0.5 gives 0.5.
        float s = t * t * (3f - 2f * t);
        // The reset happens here rather than in leave, so the state is cleared on the first query
        // after the exit time has elapsed.
        if (leaving && t >= 1f) {
            pose = null;
            leaving = false;
            shift = 0f;
            return 0f;
        }
        return leaving ? 1f - s : s;
    }

    public static boolean locked() {
        // True only after the full entry time; ray and highlight both depend on it.
        return pose != null && !leaving && blend() >= 1f;
    }

    /** 当前帧生效的镜头偏移(NDC,随混合收敛) */
    public static float projectionShift() {
        float b = blend();
        // The offset is scaled by the weight, so it grows on entry and fades on exit together with
        // the camera.
        return b <= 0f ? 0f : shift * b;
    }

    /** [x,y,z,yaw,pitch];未混合时返回 null */
    public static double[] apply(Vec3 cam, float yaw, float pitch) {
        float b = blend();
        // null tells the caller to keep its own camera unchanged.
        if (b <= 0f) {
            return null;
        }
        double x = Mth.lerp(b, cam.x, pose.x);
        double y = Mth.lerp(b, cam.y, pose.y);
        double z = Mth.lerp(b, cam.z, pose.z);
        // Yaw moves along the shorter arc: from 170 to -170 the wrapped difference is 20, so at
        // weight 0.5 the yaw is 180 rather than sweeping through 0.
        float ty = yaw + Mth.wrapDegrees(pose.yaw - yaw) * b;
        float tp = Mth.lerp(b, pitch, pose.pitch);
        return new double[] {x, y, z, ty, tp};
    }

    /** 仅在使用配置视野时才按混合插值 FOV */
    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        // The FOV is only blended when the configured field of view is in use; other cases are
        // left alone.
        if (!event.usedConfiguredFov()) {
            return;
        }
        float b = blend();
        if (b > 0f) {
            event.setFOV(Mth.lerp(b, event.getFOV(), pose.fov));
        }
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        if (blend() > 0f) {
            event.setCanceled(true);
        }
    }

    /** 镜头接管期间抑制方块选框 */
    @SubscribeEvent
    public static void outline(RenderHighlightEvent.Block event) {
        if (blend() > 0f) {
            event.setCanceled(true);
        }
    }

    /** 拾取射线:与投影同一套几何(FOV + 偏移) */
    public static Vec3[] ray(double mouseX, double mouseY, double width, double height) {
        if (!locked()) {
            return null;
        }
        Camera cam = Minecraft.getInstance().gameRenderer.getMainCamera();
        // Locked means weight 1, so the pose fov and the full shift are used directly, matching
        // the projection at that weight.
        double tanHalf = Math.tan(Math.toRadians(pose.fov) / 2.0);
        double aspect = width / height;
        // Mouse to NDC: x runs from -1 at the left to 1 at the right plus the lens shift, and y is
        // flipped because screen y grows downward. A centred mouse with shift 0 gives 0,0, so the
        // ray is the look vector.
        double ndcX = 2.0 * mouseX / width - 1.0 + shift;
        double ndcY = 1.0 - 2.0 * mouseY / height;
        Vector3f look = cam.getLookVector();
        Vector3f up = cam.getUpVector();
        Vector3f left = cam.getLeftVector();
        double avx = ndcY * tanHalf;
        // The left vector is scaled by minus ndcX because positive ndcX points right; the
        // horizontal extent is widened by the aspect ratio.
        double avy = -ndcX * tanHalf * aspect;
        Vec3 dir = new Vec3(look.x(), look.y(), look.z())
                .add(new Vec3(up.x(), up.y(), up.z()).scale(avx))
                .add(new Vec3(left.x(), left.y(), left.z()).scale(avy))
                .normalize();
        // The origin is the main camera position and the direction has unit length.
        return new Vec3[] {cam.getPosition(), dir};
    }

    /** 悬停高亮:顶面半透明片 + 边框线;modelView 矩阵须显式写入 */
    @SubscribeEvent
    public static void highlight(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || hover == null || !locked()) {
            return;
        }
        Vec3 cam = event.getCamera().getPosition();
        // Vertices are given relative to the camera position, which is what the event's model-view
        // matrix expects.
        AABB box = hover.move(-cam.x, -cam.y, -cam.z);
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        // The event's matrix is pushed and applied, then popped and reapplied at the end, so later
        // rendering sees the previous matrix.
        mvStack.pushMatrix();
        mvStack.set(event.getModelViewMatrix());
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        // Depth testing stays on so nearer geometry hides the overlay, while depth writes are off
        // so the translucent quad hides nothing. The polygon offset and the 0.004 lift keep the
        // top face from z-fighting the block surface.
        RenderSystem.depthMask(false);
        RenderSystem.enablePolygonOffset();
        RenderSystem.polygonOffset(-1f, -10f);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        float x0 = (float) box.minX;
        float y0 = (float) box.minY;
        float y1 = (float) box.maxY + 0.004F;
        float z0 = (float) box.minZ;
        float x1 = (float) box.maxX;
        float z1 = (float) box.maxZ;
        BufferBuilder quad = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        quad.addVertex(x0, y1, z0).setColor(255, 214, 120, 44);
        quad.addVertex(x0, y1, z1).setColor(255, 214, 120, 44);
        quad.addVertex(x1, y1, z1).setColor(255, 214, 120, 44);
        quad.addVertex(x1, y1, z0).setColor(255, 214, 120, 44);
        draw(quad.build());
        BufferBuilder lines = Tesselator.getInstance()
                .begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        // Corners go in order around the rectangle, and (i+1)%4 closes the loop back to the first.
        float[][] corner = {{x0, z0}, {x1, z0}, {x1, z1}, {x0, z1}};
        for (int i = 0; i < 4; i++) {
            float[] a = corner[i];
            float[] b = corner[(i + 1) % 4];
            lines.addVertex(a[0], y1, a[1]).setColor(255, 214, 120, 235);
            lines.addVertex(b[0], y1, b[1]).setColor(255, 214, 120, 235);
            // Bottom and vertical edges are added only for boxes taller than 0.08, a height that
            // includes the 0.004 lift; each corner then adds its bottom edge and vertical edge at
            // a dimmer alpha.
            if (y1 - y0 > 0.08F) {
                lines.addVertex(a[0], y0, a[1]).setColor(255, 214, 120, 140);
                lines.addVertex(b[0], y0, b[1]).setColor(255, 214, 120, 140);
                lines.addVertex(a[0], y0, a[1]).setColor(255, 214, 120, 140);
                lines.addVertex(a[0], y1, a[1]).setColor(255, 214, 120, 140);
            }
        }
        // The wider line is restored to 1 right after the draw so other rendering is unaffected.
        RenderSystem.lineWidth(2.5F);
        draw(lines.build());
        RenderSystem.lineWidth(1f);
        RenderSystem.polygonOffset(0f, 0f);
        RenderSystem.disablePolygonOffset();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        mvStack.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    private static void draw(MeshData data) {
        // A build with no vertices yields null, so the upload is skipped.
        if (data != null) {
            BufferUploader.drawWithShader(data);
        }
    }
}
