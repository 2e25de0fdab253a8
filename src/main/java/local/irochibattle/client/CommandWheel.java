/*
 * Shows a four-sector radial menu over the game without pausing it or dimming the screen. Each
 * render recomputes hover from the mouse position relative to the screen centre. It then draws the
 * four ring sectors as one triangle batch and the bold labels on top. Releasing the bound key or
 * clicking any mouse button calls choose. choose sends the hovered index to FieldView.order when
 * there is one and closes the screen either way. current only changes a label's colour.
 */
package local.irochibattle.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * 명령을 고르는 원형 휠. 화면 가운데를 둘러 네 칸을 그리고, 커서가 가리키는 칸을
 * 휠 키를 떼거나 클릭할 때 확정한다. 가운데 원 안에서는 아무 칸도 고르지 않는다.
 */
final class CommandWheel extends Screen {
    /** 위에서부터 시계 방향으로 놓이는 명령 칸 이름. */
    static final String[] LABELS = {"적극적으로 공격", "같은 적 노리기", "공격하지 마", "쓰다듬기"};

    // 칸의 안쪽·바깥 반지름(px).
    private static final float INNER = 30.0F;
    private static final float OUTER = 92.0F;
    /** 부채꼴 사이 간격(도). */
    private static final float GAP_DEGREES = 3.0F;
    /**
     * The number of slices each sector's arc is split into; more slices give a smoother curve.
     */
    private static final int SEGMENTS = 24;

    private final KeyMapping key;
    /** 지금 켜진 명령 칸 — 강조 색으로 그린다. */
    private final int current;
    /**
     * -1 means the cursor is inside the inner circle, so nothing is hovered.
     */
    private int hover = -1;

    CommandWheel(KeyMapping key, int current) {
        super(Component.empty());
        this.key = key;
        this.current = current;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 화면을 어둡게 덮지 않는다.
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        float cx = width / 2f, cy = height / 2f;
        float dx = mx - cx, dy = my - cy;
        // 안쪽 원 안이면 아무 칸도 고르지 않는다.
        hover = (dx * dx + dy * dy < INNER * INNER) ? -1 : sector(dx, dy);

        Matrix4f pose = g.pose().last().pose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is turned off so the triangles show whatever their winding. It is turned back on
        // after drawing, and blending is turned off again.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
        // All four sectors go into one buffer and are drawn with a single call, and the hovered
        // one gets the highlight colour.
        for (int i = 0; i < LABELS.length; i++) {
            ring(buffer, pose, cx, cy, i, i == hover ? 0xE0C4A76B : 0xA0101010);
        }
        MeshData mesh = buffer.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();

        for (int i = 0; i < LABELS.length; i++) {
            // 칸 가운데 반지름에 이름을 놓는다.
            double mid = Math.toRadians(-90 + 90 * i);
            // Labels sit on the middle radius, (30 + 92) / 2 = 61 pixels from the centre.
            float radius = (INNER + OUTER) / 2f;
            int lx = Math.round(cx + (float) Math.cos(mid) * radius);
            int ly = Math.round(cy + (float) Math.sin(mid) * radius);
            // The hover colour takes precedence over the current-command colour.
            int colour = i == hover ? 0xFF101010 : i == current ? 0xFFE6C887 : 0xFFF2EFE8;
            Component label = Component.literal(LABELS[i])
                    .withStyle(style -> style.withBold(true));
            g.drawString(font, label, lx - font.width(label) / 2, ly - font.lineHeight / 2, colour, false);
        }
    }

    /** 중심에서 본 방향의 칸 번호(0이 위, 시계 방향). */
    private static int sector(float dx, float dy) {
        // Adding 90 turns straight up into 0 degrees, and adding 45 more puts the sector borders
        // on the diagonals. Screen y grows downward, so the numbering runs clockwise. Straight
        // right gives (0 + 135) / 90 = 1.5, which is sector 1, and straight left gives (180 + 135)
        // / 90 = 3.5, which is sector 3.
        return Math.floorMod((int) Math.floor((Math.toDegrees(Math.atan2(dy, dx)) + 90.0 + 45.0) / 90.0), 4);
    }

    /** i번 칸을 SEGMENTS 조각으로 나눠 조각마다 삼각형 두 개로 그린다. */
    private static void ring(
            BufferBuilder buffer, Matrix4f pose, float cx, float cy, int i, int colour) {
        // Each sector spans 90 degrees around its centre, trimmed by GAP_DEGREES on both sides, so
        // sector 0 runs from -132 to -48 degrees.
        float start = -90 + 90 * i - 45 + GAP_DEGREES;
        float end = -90 + 90 * i + 45 - GAP_DEGREES;
        // Splits the packed ARGB colour into channels; the unsigned shift keeps alpha in 0..255.
        int a = colour >>> 24, r = (colour >> 16) & 0xFF, gn = (colour >> 8) & 0xFF, b = colour & 0xFF;
        for (int s = 0; s < SEGMENTS; s++) {
            double a0 = Math.toRadians(Mth.lerp(s / (float) SEGMENTS, start, end));
            double a1 = Math.toRadians(Mth.lerp((s + 1) / (float) SEGMENTS, start, end));
            float x00 = cx + (float) Math.cos(a0) * INNER, y00 = cy + (float) Math.sin(a0) * INNER;
            float x01 = cx + (float) Math.cos(a0) * OUTER, y01 = cy + (float) Math.sin(a0) * OUTER;
            float x10 = cx + (float) Math.cos(a1) * INNER, y10 = cy + (float) Math.sin(a1) * INNER;
            float x11 = cx + (float) Math.cos(a1) * OUTER, y11 = cy + (float) Math.sin(a1) * OUTER;
            // Each slice is a quad between angles a0 and a1 and radii INNER and OUTER. It is sent
            // as two triangles that share the inner-a0 and outer-a1 corners.
            buffer.addVertex(pose, x00, y00, 0).setColor(r, gn, b, a);
            buffer.addVertex(pose, x01, y01, 0).setColor(r, gn, b, a);
            buffer.addVertex(pose, x11, y11, 0).setColor(r, gn, b, a);
            buffer.addVertex(pose, x00, y00, 0).setColor(r, gn, b, a);
            buffer.addVertex(pose, x11, y11, 0).setColor(r, gn, b, a);
            buffer.addVertex(pose, x10, y10, 0).setColor(r, gn, b, a);
        }
    }

    // 휠 키를 떼면 확정한다.
    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        if (key.matches(keyCode, scanCode)) {
            choose();
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any button confirms, including a click inside the centre circle, which only closes the
        // wheel.
        choose();
        return true;
    }

    private void choose() {
        if (hover >= 0) FieldView.order(hover);
        onClose();
    }

}
