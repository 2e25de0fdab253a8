/*
 * Draws a live race broadcast onto in-world screens. World rendering finds picture boxes that are
 * within view and in the frustum, and sets a seen flag for the next frame. The frame handler reads
 * that flag, builds a course mesh in steps, and at most 20 times a second renders the drone's view
 * and the race-card board into an offscreen target. Each visible box then gets that target's color
 * texture on both faces of its thin axis. Static fields hold the target, mesh, buffers, timestamp
 * and flags shared by both handlers. A runtime failure turns the TV off until logout, and
 * right-clicking a screen sends its index to the server.
 */
package local.irochionline.race.client;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import java.util.Locale;

import local.irochionline.race.RaceFeed;
import local.irochionline.screen.GoUi;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.slf4j.Logger;

/**
 * 경마장 TV 를 그린다. 드론 시점의 3D 장면과 게시판을 따로 그려 텍스처로 쓰고,
 * 월드의 화면 상자 면에 그 텍스처를 붙인다
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class RaceTv {

    /**
     * Minimum gap between feed renders is 1_000_000_000 / 20 = 50,000,000 ns, so at most 20
     * renders a second.
     */
    private static final int FPS = 20;
    /**
     * SEE limits both which picture boxes world() treats as visible and what the drone's Sight
     * keeps; PREPARE is the range near() checks before any mesh work starts.
     */
    private static final double SEE = 96.0, PREPARE = 160.0; // 빌드 준비 거리는 보이는 거리보다 크다
    /**
     * STALE is compared against System.nanoTime() differences, so world() stops pasting the
     * texture 250 ms after the last render; BUILD_BUDGET is handed to mesh.build every frame the
     * player is near.
     */
    private static final long STALE = 250_000_000L, BUILD_BUDGET = 3_000_000L;
    /**
     * LIFT pushes each textured quad 0.02 outside the box face so it does not share a plane with
     * the block surface; FAR is the drone projection's far plane.
     */
    private static final float FOG_START = 48f, FOG_END = 96f, FAR = 512f, LIFT = 0.02f;
    /**
     * OpenGL's linear filter constant for the feed target and the depth-buffer bit passed to clear
     * before the board.
     */
    private static final int GL_LINEAR = 9729, GL_DEPTH = 0x100;

    // 우클릭으로 화면을 고를 수 있는 거리
    private static final double AIM_RANGE = 32.0;
    // 게이트 번호별 바탕색과 글자색
    private static final int[] GATE = { 0xFFF4F1EA, 0xFF22201E, 0xFFC8423A, 0xFF3A6FC4, 0xFFE8C547 },
            GATE_INK = { 0xFF1A1714, 0xFFF4F1EA, 0xFFF4F1EA, 0xFFF4F1EA, 0xFF1A1714 };
    /**
     * ARGB colors: a mostly opaque dark panel and a faint white divider between board columns.
     */
    private static final int BOARD_GLASS = 0xD0141110, BOARD_RULE = 0x30FFFFFF;

    /**
     * Id under which FeedTexture is registered; world() draws the screens with RenderType.eyes on
     * this id.
     */
    private static final ResourceLocation FEED = ResourceLocation.fromNamespaceAndPath("irochionline", "race_tv_feed");
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * One camera instance reused for every render; place() repositions it each time.
     */
    private static final Drone DRONE = new Drone();
    /**
     * Created lazily by render() and never released by drop(), so it survives mesh rebuilds.
     */
    private static TextureTarget target;
    private static CourseMesh mesh;
    /**
     * Course version the mesh was built for; -1 means none.
     */
    private static int meshVersion = -1;
    /**
     * bytes and buffers are always created and cleared together, so checking buffers alone is
     * enough.
     */
    private static ByteBufferBuilder bytes;
    private static MultiBufferSource.BufferSource buffers;
    /**
     * broken stops all work until logout; seen is written by world() and consumed by the next
     * frame().
     */
    private static boolean broken, seen;
    /**
     * Starting at the same value drop() uses lets the first frame render at once while world()
     * treats the feed as stale.
     */
    private static long drawn = Long.MIN_VALUE >> 1;

    private RaceTv() {}

    @SubscribeEvent
    public static void frame(RenderFrameEvent.Pre event) {
        var mc = Minecraft.getInstance();
        // Take last frame's seen flag and reset it; world() sets it again if a screen is visible
        // this frame.
        var up = seen;
        seen = false;
        // Without a level or course, or after a failure, release the mesh and do nothing.
        if (broken || mc.level == null || !RaceCourse.present()) {
            drop();
            return;
        }
        // A course version change or a level switch invalidates the mesh so it is rebuilt below.
        if (mesh != null && (meshVersion != RaceCourse.version() || mesh.level() != mc.level))
            drop();
        // Far away the existing mesh is kept, only not built further or drawn.
        if (!near(mc))
            return;
        try {
            if (mesh == null) {
                mesh = new CourseMesh(mc.level, RaceCourse.lane(), RaceCourse.ground());
                meshVersion = RaceCourse.version();
            }
            // Building continues every near frame, even when no screen was seen.
            mesh.build(BUILD_BUDGET, up);
            var now = System.nanoTime();
            // Render only when a screen was seen, the mesh is finished, the course is ready and at
            // least 50 ms have passed.
            if (up && mesh.complete() && RaceCourse.ready() && now - drawn >= 1_000_000_000L / FPS) {
                drawn = now;
                render(mc, event.getPartialTick().getGameTimeDeltaPartialTick(true));
            }
        } catch (RuntimeException e) {
            broken = true; // 매 프레임 다시 실패하지 않게 이번 접속 동안 끈다
            drop();
            // Release the shared vertex memory too; the target stays allocated.
            if (buffers != null) {
                bytes.close();
                bytes = null;
                buffers = null;
            }
            LOG.error("경마장 TV 그림을 그리지 못해 이번 접속 동안 TV 를 끕니다", e);
        }
    }

    private static void render(Minecraft mc, float partial) {
        var size = RaceCourse.feed();
        // The feed size can change between renders; resize keeps the same target, and the
        // registered texture is unchanged.
        if (target != null && (target.width != size[0] || target.height != size[1]))
            target.resize(size[0], size[1], Minecraft.ON_OSX);
        if (target == null) {
            // Created once, when the texture is registered; FeedTexture reads the current target
            // on each use.
            target = new TextureTarget(size[0], size[1], true, Minecraft.ON_OSX);
            target.setFilterMode(GL_LINEAR);
            mc.getTextureManager().register(FEED, new FeedTexture());
        }
        if (buffers == null) {
            // 1 << 18 gives a 262,144-byte initial buffer, reused for every render.
            bytes = new ByteBufferBuilder(1 << 18);
            buffers = MultiBufferSource.immediate(bytes);
        }

        var eye = RaceCourse.eye(partial);
        var angle = RaceCourse.angles(eye, RaceCourse.look(partial));
        DRONE.place(mc, eye, angle[0], angle[1], partial);
        // 좌표는 눈 기준으로 옮겨 그리므로 뷰에는 회전만 넣는다
        var view = new Matrix4f().rotation(DRONE.rotation().conjugate(new Quaternionf()));
        // Aspect is width over height of the feed size; the near plane is 0.05 and the far plane
        // is 512.
        var projection = new Matrix4f().perspective((float) Math.toRadians(RaceCourse.fov(partial)),
                (float) size[0] / size[1], 0.05F, FAR);
        var sight = new Sight(view, projection, eye);
        var sky = mc.level.getSkyColor(eye, partial);

        var projectionBackup = new Matrix4f(RenderSystem.getProjectionMatrix()); // 끝나면 되돌릴 렌더 상태
        var vertexSort = RenderSystem.getVertexSorting();
        var fogStart = RenderSystem.getShaderFogStart();
        var fogEnd = RenderSystem.getShaderFogEnd();
        var fogColor = RenderSystem.getShaderFogColor().clone();
        var fogShape = RenderSystem.getShaderFogShape();
        var pose = RenderSystem.getModelViewStack();
        // Every state change below is undone in the finally block, even if drawing throws, so the
        // main world render is unaffected.
        pose.pushMatrix();
        try {
            pose.identity().mul(view);
            RenderSystem.applyModelViewMatrix();
            // With the eye at the origin, sorting by distance to origin orders translucent faces
            // from the drone's point of view.
            RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
            RenderSystem.setShaderFogStart(FOG_START);
            RenderSystem.setShaderFogEnd(FOG_END);
            RenderSystem.setShaderFogColor((float) sky.x, (float) sky.y, (float) sky.z);
            RenderSystem.setShaderFogShape(FogShape.CYLINDER);
            target.setClearColor((float) sky.x, (float) sky.y, (float) sky.z, 1F);
            target.clear(Minecraft.ON_OSX);
            // Clearing first fills the sky color, then all later draws go into the offscreen
            // target instead of the main window.
            target.bindWrite(true);

            // Opaque and cutout layers come first; translucent and tripwire are left for after the
            // entities.
            for (var layer : CourseMesh.layers()) {
                if (layer != RenderType.translucent() && layer != RenderType.tripwire())
                    mesh.draw(layer, eye, view, projection, sight);
            }
            things(mc, eye, sight, partial);
            mesh.draw(RenderType.translucent(), eye, view, projection, sight); // 유리는 엔티티 다음에 그린다
            mesh.draw(RenderType.tripwire(), eye, view, projection, sight);
            board(mc, pose, size[0], size[1]);
        } finally {
            pose.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projectionBackup, vertexSort);
            RenderSystem.setShaderFogStart(fogStart);
            RenderSystem.setShaderFogEnd(fogEnd);
            RenderSystem.setShaderFogColor(fogColor[0], fogColor[1], fogColor[2], fogColor[3]);
            RenderSystem.setShaderFogShape(fogShape);
            mc.getMainRenderTarget().bindWrite(true);
        }
    }

    // 경주 카드를 장면 위에 게시판으로 그린다
    private static void board(Minecraft mc, Matrix4fStack pose, int width, int height) {
        // Skips the board when the phase is negative or there are no runners.
        var card = RaceCourse.card();
        int count = card.names().size();
        if (card.phase() < 0 || count == 0)
            return;
        RenderSystem.clear(GL_DEPTH, Minecraft.ON_OSX); // 장면이 깊이를 남겼으니 앞으로 오게 지운다
        // Top-left origin with y down and depth 1000..21000; translating by -11000 puts the flat
        // board in the middle of that range.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, width, height, 0, 1000, 21000), VertexSorting.ORTHOGRAPHIC_Z);
        pose.identity().translate(0, 0, -11000);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setShaderFogStart(Float.MAX_VALUE); // 게시판에는 안개를 끈다
        var g = new GuiGraphics(mc, buffers);
        var ui = new GoUi(mc.font, true);

        long remain = RaceCourse.cardRemaining();
        // The first entry of the finishing order is the winner; -1 when no order exists yet.
        int leader = card.order().isEmpty() ? -1 : card.order().getFirst();
        var title = switch (card.phase()) {
            // Rounds the remaining count up to whole seconds, so 2001 becomes (2001 + 999) / 1000
            // = 3.
            case 0 -> "베팅 " + (remain + 999) / 1000 + "초";
            case 1 -> "경주 중";
            default -> leader < 0 ? "" : "1착 " + (leader + 1) + "번 " + card.names().get(leader);
        };
        // Betting with 3000 or less remaining turns red, racing is off-white, and any other phase
        // is gold.
        var tone = card.phase() == 0 && remain <= 3000 ? 0xFFF2A7A7
                : card.phase() == 1 ? 0xFFF8F5EF : 0xFFEBC98A;
        float headWidth = ui.width(title, 24, true) + 32;
        GoUi.roundRaw(g, 14, 14, headWidth, 44, 14, BOARD_GLASS);
        ui.text(g, title, 30, 24, 24, tone, true);

        // boardCell gives fractions of the feed size as [left, right, top, bottom]; the panel
        // spans from the first cell's left to the last cell's right.
        var first = RaceFeed.boardCell(0, count, width, height);
        var end = RaceFeed.boardCell(count - 1, count, width, height);
        float left = first[0] * width, right = end[1] * width, top = first[2] * height, bottom = first[3] * height;
        GoUi.roundRaw(g, left, top, right - left, bottom - top, 16, BOARD_GLASS);
        for (int i = 0; i < count; i++) {
            var span = RaceFeed.boardCell(i, count, width, height);
            float x = span[0] * width, w = (span[1] - span[0]) * width;
            if (i > 0)
                GoUi.roundRaw(g, x, top + 14, 1, bottom - top - 28, 0, BOARD_RULE);
            // Position of this runner in the finishing order, or -1 if not placed.
            int rank = card.order().indexOf(i);
            if (rank == 0) // 1착 칸을 강조한다
                GoUi.roundRaw(g, x + 4, top + 4, w - 8, bottom - top - 8, 12, 0x40EBC98A);
            // Gate colors repeat every five runners, so runner 7 (i = 6) gets the second color.
            int gate = i % GATE.length;
            GoUi.roundRaw(g, x + 12, top + 12, 32, 32, 8, GATE[gate]);
            ui.center(g, String.valueOf(i + 1), x + 28, top + 16, 24, GATE_INK[gate], true);
            // The name is fitted into the column width minus 64 pixels, which leaves room for the
            // gate badge.
            ui.text(g, ui.fit(card.names().get(i), w - 64, 22, true), x + 52, top + 17, 22, 0xFFF8F5EF, true);
            int odds = card.odds().get(i);
            // Odds are stored in tenths: 35 becomes 3.5.
            ui.text(g, String.format(Locale.ROOT, "%d.%d배", odds / 10, odds % 10), x + 12, top + 56, 30, 0xFFEBC98A, true);

            String stake;
            if (rank >= 0) // 순위가 있으면 내 베팅 대신 순위를 보인다
                stake = rank + 1 + "착";
            else {
                long mine = card.mine().get(i);
                // Korean locale adds grouping, so 12345 becomes 12,345.
                stake = mine > 0 ? String.format(Locale.KOREA, "%,d개", mine) : "";
            }
            if (!stake.isEmpty())
                ui.right(g, stake, x + w - 12, top + 62, 20,
                        rank == 0 ? 0xFFEBC98A : rank > 0 ? 0xA6EEE4D9 : 0xFFF8F5EF, true);
        }
        // The board is drawn while the offscreen target is still bound.
        g.flush();
    }

    // 트랙 안의 엔티티와 블록 엔티티를 드론 시점으로 그린다
    private static void things(Minecraft mc, Vec3 eye, Sight sight, float partial) {
        var dispatcher = mc.getEntityRenderDispatcher();
        var blockDispatcher = mc.getBlockEntityRenderDispatcher();
        var camera = mc.gameRenderer.getMainCamera(); // 끝내고 본래 카메라로 되돌린다
        // Renderers use the prepared camera for things such as distance checks, so the drone
        // stands in here; the finally block restores the main camera.
        dispatcher.prepare(mc.level, DRONE, mc.crosshairPickEntity);
        blockDispatcher.prepare(mc.level, DRONE, mc.hitResult);
        Lighting.setupLevel();
        var stack = new PoseStack();
        var trackArea = mesh.bounds();
        try {
            // Keeps entities whose box touches the track bounds, lies within SEE of the drone, and
            // passes the renderer's own frustum test.
            for (var entity : mc.level.entitiesForRendering()) {
                // 트랙 범위 안이고 시야에 드는 것만 그린다
                if (trackArea.intersects(entity.getBoundingBox()) && sight.near(entity.getBoundingBox())
                        && dispatcher.shouldRender(entity, sight, eye.x, eye.y, eye.z)) {
                    double x = Mth.lerp(partial, entity.xOld, entity.getX());
                    double y = Mth.lerp(partial, entity.yOld, entity.getY());
                    double z = Mth.lerp(partial, entity.zOld, entity.getZ());
                    // Positions are given relative to the eye because the view matrix holds
                    // rotation only.
                    dispatcher.render(entity, x - eye.x, y - eye.y, z - eye.z,
                            Mth.lerp(partial, entity.yRotO, entity.getYRot()), partial, stack, buffers,
                            dispatcher.getPackedLightCoords(entity, partial));
                }
            }
            mesh.blockEntities(sight, entity -> render(blockDispatcher, entity, sight, eye, partial, stack));
            buffers.endBatch(); // 게시판을 그리기 전에 여기서 비운다
        } finally {
            dispatcher.prepare(mc.level, camera, mc.crosshairPickEntity);
            blockDispatcher.prepare(mc.level, camera, mc.hitResult);
        }
    }

    private static <E extends BlockEntity> void render(BlockEntityRenderDispatcher dispatcher, E entity,
                                                       Frustum sight, Vec3 eye, float partial, PoseStack pose) {
        var renderer = dispatcher.getRenderer(entity);
        // Sight.isVisible also applies the SEE distance limit before the frustum test.
        if (renderer == null || !sight.isVisible(renderer.getRenderBoundingBox(entity)))
            return;
        var at = entity.getBlockPos();
        pose.pushPose();
        // Block positions are moved to eye-relative coordinates, as with entities.
        pose.translate(at.getX() - eye.x, at.getY() - eye.y, at.getZ() - eye.z);
        dispatcher.render(entity, partial, pose, buffers);
        pose.popPose();
    }

    private static boolean near(Minecraft mc) {
        var eye = mc.gameRenderer.getMainCamera().getPosition();
        for (var box : RaceCourse.pictures()) {
            // Compares squared distances: PREPARE² = 25,600, so any box center within 160 blocks
            // counts.
            if (eye.distanceToSqr(box.getCenter()) < PREPARE * PREPARE)
                return true;
        }
        return false;
    }

    /**
     * Resets the timestamp so world() stops pasting an old feed and a later frame may render at
     * once.
     */
    private static void drop() {
        if (mesh != null)
            mesh.close();
        mesh = null;
        meshVersion = -1;
        drawn = Long.MIN_VALUE >> 1; // 현재 시각에서 빼도 오버플로하지 않는 아주 오래전 값
    }

    /** 접속을 끊으면 메시를 버리고 꺼졌던 TV 도 다시 켤 수 있게 한다 */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        drop();
        // Lets a failed TV try again on the next connection.
        broken = false;
    }

    /** 경마장 TV 를 바라보고 우클릭하면 그 화면 번호를 서버에 보낸다. 기본 상호작용과
     *  팔 휘두름을 함께 막는다.
     */
    @SubscribeEvent
    public static void click(InputEvent.InteractionKeyMappingTriggered event) {
        var mc = Minecraft.getInstance();
        // Reacts only to the use key while in a world with no screen open.
        if (!event.isUseItem() || mc.player == null || mc.level == null || mc.screen != null)
            return;
        int i = aimed(mc);
        if (i < 0)
            return;
        // Canceling stops the normal use action, and no swing is shown.
        event.setCanceled(true);
        event.setSwingHand(false);
        PacketDistributor.sendToServer(new RaceFeed.Watch(i));
    }

    /** 시선이 처음 닿은 블록이 든 스크린의 번호, 없으면 -1 */
    private static int aimed(Minecraft mc) {
        var screens = RaceCourse.screens();
        if (screens.isEmpty())
            return -1;
        var eye = mc.player.getEyePosition();
        // Casts the player's look ray 32 blocks and takes the first block hit.
        var hit = RaceCourse.firstVisible(mc.level, eye, eye.add(mc.player.getViewVector(1F).scale(AIM_RANGE)));
        if (hit == null)
            return -1;
        var at = hit.getBlockPos();
        for (int i = 0; i < screens.size(); i++) {
            // Tests the hit block's center; the first screen box that contains it wins.
            if (screens.get(i).contains(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5))
                return i;
        }
        return -1;
    }

    /** 보이는 화면 상자에 최근 그린 장면 텍스처를 붙인다. 장면이 오래됐으면 칠하지 않는다 */
    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        // Runs once per frame at the block-entity stage, after blocks and block entities have been
        // drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES)
            return;
        var boxes = RaceCourse.pictures();
        if (boxes.isEmpty())
            return;
        var eye = event.getCamera().getPosition();
        var frustum = new Frustum(event.getModelViewMatrix(), event.getProjectionMatrix());
        frustum.prepare(eye.x, eye.y, eye.z);
        // Pastes the texture only if a render finished within the last 250 ms; older feeds leave
        // the screens untextured.
        boolean drawing = target != null && System.nanoTime() - drawn < STALE;
        VertexConsumer buffer = null;
        var pose = event.getPoseStack().last();
        for (var box : boxes) {
            // Uses distance from the box center, not its nearest point, against SEE.
            if (box.getCenter().distanceTo(eye) > SEE || !frustum.isVisible(box))
                continue;
            seen = true; // 다음 프레임에 장면을 빌드하고 그리라는 신호
            // Called once for each visible box, so several visible screens call it several times
            // in one frame.
            RaceCourse.want();
            if (!drawing)
                continue;
            // Fetched once, on the first box that needs it, and shared by the rest.
            if (buffer == null)
                buffer = Minecraft.getInstance().renderBuffers().bufferSource().getBuffer(RenderType.eyes(FEED));
            faces(buffer, pose, box, eye);
        }
    }

    /** 상자의 얇은 축 양쪽 면에 장면 텍스처를 붙인다 */
    private static void faces(VertexConsumer buffer, PoseStack.Pose pose, AABB box, Vec3 eye) {
        // A box no thicker in X than in Z is thin along X, so its faces point ±X; equal sizes also
        // pick this case.
        boolean zAxis = box.getXsize() <= box.getZsize(); // 화면이 Z 방향으로 펼쳐져 있다
        for (int side = -1; side <= 1; side += 2) {
            float nx = zAxis ? side : 0, nz = zAxis ? 0 : side;
            // Each face sits LIFT beyond the box on its own side.
            double face = zAxis ? (side > 0 ? box.maxX : box.minX) + side * LIFT
                    : (side > 0 ? box.maxZ : box.minZ) + side * LIFT;
            // The horizontal texture direction flips with the side, so the image reads left to
            // right from either face.
            double uMin = zAxis ? (side > 0 ? box.maxZ : box.minZ) : (side > 0 ? box.minX : box.maxX);
            double uMax = zAxis ? (side > 0 ? box.minZ : box.maxZ) : (side > 0 ? box.maxX : box.minX);
            // Quad corners run top-left, bottom-left, bottom-right, top-right, with v = 1 at maxY
            // because the framebuffer texture has its origin at the bottom.
            vertex(buffer, pose, zAxis, face, uMin, box.maxY, 0, 1, nx, nz, eye);
            vertex(buffer, pose, zAxis, face, uMin, box.minY, 0, 0, nx, nz, eye);
            vertex(buffer, pose, zAxis, face, uMax, box.minY, 1, 0, nx, nz, eye);
            vertex(buffer, pose, zAxis, face, uMax, box.maxY, 1, 1, nx, nz, eye);
        }
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, boolean zAxis, double face,
                               double across, double up, float u, float v, float nx, float nz, Vec3 eye) {
        // Converts (face, across) back to world x and z and subtracts the eye, since the pose
        // holds no camera translation.
        double x = zAxis ? face : across, z = zAxis ? across : face;
        // White color and full-bright light show the feed at its own brightness, whatever the
        // world light.
        buffer.addVertex(pose, (float) (x - eye.x), (float) (up - eye.y), (float) (z - eye.z))
                .setColor(255, 255, 255, 255).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(pose, nx, 0, nz);
    }

    /** 드론 시야. 안개가 끝나는 거리 밖의 것은 뺀다 */
    private static final class Sight extends Frustum {
        private final Vec3 eye;

        Sight(Matrix4f view, Matrix4f projection, Vec3 eye) {
            super(view, projection);
            prepare(eye.x, eye.y, eye.z);
            this.eye = eye;
        }

        boolean near(AABB box) {
            // Per-axis gap from the eye to the box, zero when the eye lies within its span on that
            // axis; minX 100 with eye x 0 gives dx = 100.
            double dx = Math.max(0, Math.max(box.minX - eye.x, eye.x - box.maxX));
            double dy = Math.max(0, Math.max(box.minY - eye.y, eye.y - box.maxY));
            double dz = Math.max(0, Math.max(box.minZ - eye.z, eye.z - box.maxZ));
            // Horizontal reach is a circle of radius SEE and vertical reach is checked on its own,
            // so 100 blocks sideways is dropped.
            return dx * dx + dz * dz < SEE * SEE && dy < SEE;
        }

        @Override
        public boolean isVisible(AABB box) {
            // Runs the cheap distance test before the frustum planes.
            return near(box) && super.isVisible(box);
        }
    }

    /** 엔티티와 블록 엔티티 렌더러에 넘길 드론 카메라 */
    private static final class Drone extends Camera {
        void place(Minecraft mc, Vec3 eye, float yaw, float pitch, float partial) {
            // setup fills the camera's level and entity state from the real focus, then position
            // and rotation are replaced by the drone's.
            var focus = mc.getCameraEntity() != null ? mc.getCameraEntity() : mc.player;
            if (focus != null)
                setup(mc.level, focus, true, false, partial);
            setPosition(eye);
            setRotation(yaw, pitch);
        }
    }

    /** 장면 타깃의 색 텍스처를 그대로 내보이는 텍스처 */
    private static final class FeedTexture extends AbstractTexture {
        @Override public void load(ResourceManager manager) {}
        /**
         * Reads the target each call, so a resized target is picked up; 0 before the target
         * exists.
         */
        @Override public int getId() { return target == null ? 0 : target.getColorTextureId(); }
        /**
         * The no-op overrides leave the GL texture to the target, so the texture manager never
         * loads, filters or frees it.
         */
        @Override public void setFilter(boolean blur, boolean mipmap) {}
        @Override public void releaseId() {}
        @Override public void close() {}
    }
}
