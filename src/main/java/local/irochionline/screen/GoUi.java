/*
 * The drawing kit of the menu screens, in float units under the current pose. Shapes (rounded
 * rectangles, rings, gradients, sectors, lines) are written as coloured quads into the GUI buffer,
 * one buffer per shape, with triangles as quads that repeat a vertex. Their colours pass through
 * Theme, so a themed frame recolours the literal palette the screens are written in, while inside
 * Theme.direct() colours are drawn as given: fills through surface, rings through ring, hairlines
 * and strokes through line, text through ink. Text is drawn in the menu fonts: the screens' GoUi
 * uses the reference fonts irochionline:ref<N> and refb<N>, picking the raster N nearest the size
 * in device pixels, and the HUD's GoUi the server pack's pixelmon_server:tip and tipb. A size is
 * the em of the text in the current units. With AUDIT on, shapes and text leave AuditBoxes in
 * audit for the screen's layout audit, and every GoUi keeps the screen boxes of the text it drew
 * since beginFrame.
 */
package local.irochionline.screen;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class GoUi {
    /** Collects the layout audit's boxes; on for the same visual test that captures text bounds. */
    static final boolean AUDIT = Boolean.getBoolean("psc.visual-test");
    /** This frame's boxes while a screen audits its layout, else null. */
    static List<AuditBox> audit;
    /**
     * Screen boxes {x0, y0, x1, y1, kind} that the theme decoration keeps clear of, while a page
     * collects them, else null.
     */
    static List<float[]> blockers;

    /** Text drawn this frame, as a box in screen units. */
    public record TextBounds(String text, float x, float y, float w, float h) {
    }

    /**
     * A drawn box in screen units: kind 1 is ink, 0 a surface; clipped when an audit clip cuts it;
     * z and scale of the pose it was drawn under; at names the drawing code.
     */
    public record AuditBox(float x0, float y0, float x1, float y1, int kind, boolean clipped, float z, float scale,
            String at) {
    }

    /** Fills a cell grid of paint: the colour at (u, v), each from 0 to 1 across the box. */
    public interface Field {
        int argb(float u, float v);
    }

    /** Glyphs are drawn size / EM times their font units. */
    private static final float EM = 9.5F;
    /** Raster sizes of the menu fonts in device pixels, ascending. */
    private static final int[] RASTER = {22, 30, 42, 60, 88};
    private static final ResourceLocation[] REF = fonts("ref");
    private static final ResourceLocation[] REF_BOLD = fonts("refb");
    private static final ResourceLocation[] SYMBOL = fonts("symbol");
    private static final ResourceLocation TIP = ResourceLocation.fromNamespaceAndPath("pixelmon_server", "tip");
    private static final ResourceLocation TIP_BOLD = ResourceLocation.fromNamespaceAndPath("pixelmon_server", "tipb");
    /** The frame glass as written: left to right. */
    private static final int[] PANEL = {0xC2989084, 0xDE645C51, 0xF0302923, 0xF03D342B};
    private static final int CARD_TOP = 0x27EEE7DC;
    private static final int CARD_BOTTOM = 0x15EFE0C7;
    private static final int PICK = 0xFF5C302A;
    /** Icon names found in a title, in order, with the icon they stand for. */
    private static final String[][] SYMBOLS = {{"볼", "ball"}, {"캐시", "gem"}, {"보석", "gem"}, {"전투", "swords"},
            {"무기", "swords"}, {"검색", "search"}};

    private final Font font;
    private final boolean reference;
    private final List<TextBounds> bounds = new ArrayList<>();
    private final Deque<float[]> clips = new ArrayDeque<>();

    public GoUi(Font font) {
        this(font, false);
    }

    /** reference picks the reference fonts of the screens instead of the HUD's tip fonts. */
    public GoUi(Font font, boolean reference) {
        this.font = font;
        this.reference = reference;
    }

    private static ResourceLocation[] fonts(String name) {
        ResourceLocation[] out = new ResourceLocation[RASTER.length];
        for (int k = 0; k < RASTER.length; k++) {
            out[k] = ResourceLocation.fromNamespaceAndPath("irochionline", name + RASTER[k]);
        }
        return out;
    }

    /** The first raster of at least 97% of px; past the largest, the largest. */
    private static int raster(float px) {
        for (int k = 0; k < RASTER.length; k++) {
            if (RASTER[k] >= px * 0.97F) return k;
        }
        return RASTER.length - 1;
    }

    /** The font for text of px device pixels. */
    private ResourceLocation drawn(boolean bold, float px) {
        return reference ? (bold ? REF_BOLD : REF)[raster(px)] : bold ? TIP_BOLD : TIP;
    }

    /** Reference fonts are measured at their largest raster, whatever raster they are drawn at. */
    private ResourceLocation measured(boolean bold) {
        return reference ? (bold ? REF_BOLD : REF)[RASTER.length - 1] : bold ? TIP_BOLD : TIP;
    }

    /** Whether the resource packs hold the reference fonts; they come with the server's pack. */
    static boolean fontsLoaded() {
        return Minecraft.getInstance().getResourceManager().getResource(
                ResourceLocation.fromNamespaceAndPath("irochionline", "font/" + REF[0].getPath() + ".json")).isPresent();
    }

    private static Component styled(String text, ResourceLocation face) {
        return Component.literal(text).setStyle(Style.EMPTY.withFont(face));
    }

    // ─── Text ────────────────────────────────────────────────────────────────

    public float width(String text, float size, boolean bold) {
        return font.width(styled(text, measured(bold))) * size / EM;
    }

    /** Draws text with its top left at (x, y). */
    public void text(GuiGraphics g, String text, float x, float y, float size, int color, boolean bold) {
        if (text.isEmpty()) return;
        float scale = size / EM;
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        g.drawString(font, styled(text, drawn(bold, size * device(g))), 0, 0, Theme.ink(color), false);
        g.pose().popPose();
        note(g, text, x, y, width(text, size, bold), size);
    }

    /** Draws text that ends at x. */
    public void right(GuiGraphics g, String text, float x, float y, float size, int color, boolean bold) {
        text(g, text, x - width(text, size, bold), y, size, color, bold);
    }

    /** Draws text centred on x. */
    public void center(GuiGraphics g, String text, float x, float y, float size, int color, boolean bold) {
        text(g, text, x - width(text, size, bold) / 2.0F, y, size, color, bold);
    }

    /** The text, or as much of it as fits width with an ellipsis after it. */
    public String fit(String text, float width, float size, boolean bold) {
        if (width(text, size, bold) <= width) return text;
        int end = text.length();
        while (end > 0 && width(text.substring(0, end).stripTrailing() + "…", size, bold) > width) {
            end = text.offsetByCodePoints(end, -1);
        }
        return text.substring(0, end).stripTrailing() + "…";
    }

    /** The size, shrunk so that the text fits width. */
    public float fitSize(String text, float width, float size, boolean bold) {
        float natural = width(text, size, bold);
        return natural <= width ? size : size * width / natural;
    }

    /** Lines of at most width, broken at spaces where it can and at line breaks. */
    public List<String> wrap(String text, float width, float size, boolean bold) {
        return TextWrap.wrap(text, width, line -> width(line, size, bold));
    }

    /** Wrapped text of at most maxLines; the last line shown ends in an ellipsis when more is left. */
    public void paragraph(GuiGraphics g, String text, float x, float y, float width, float size, int color, int maxLines) {
        List<String> lines = wrap(text, width, size, false);
        int shown = Math.min(maxLines, lines.size());
        for (int i = 0; i < shown; i++) {
            String line = lines.get(i);
            if (i == shown - 1 && lines.size() > shown) line = fit(line + "…", width, size, false);
            text(g, line, x, y + i * size * 1.34F, size, color, false);
        }
    }

    /** Starts a frame: the text bounds collected so far are dropped. */
    public void beginFrame() {
        bounds.clear();
    }

    public List<TextBounds> textBounds() {
        return List.copyOf(bounds);
    }

    /** A clip in screen units for the text bounds and audit boxes, within the current one. */
    public void pushAuditClip(float x0, float y0, float x1, float y1) {
        float[] outer = clips.peek();
        clips.push(outer == null ? new float[]{x0, y0, x1, y1}
                : new float[]{Math.max(x0, outer[0]), Math.max(y0, outer[1]), Math.min(x1, outer[2]), Math.min(y1, outer[3])});
    }

    public void popAuditClip() {
        clips.pop();
    }

    /** Keeps the screen box of drawn text, cut to the audit clip. */
    private void note(GuiGraphics g, String text, float x, float y, float w, float h) {
        float[] box = screenBox(g, x, y, w, h);
        float[] clip = clips.peek();
        boolean clipped = clip != null && (box[0] < clip[0] || box[1] < clip[1] || box[2] > clip[2] || box[3] > clip[3]);
        if (audit != null) audit.add(auditBox(g, box, 1, clipped));
        if (clip != null) {
            box = new float[]{Math.max(box[0], clip[0]), Math.max(box[1], clip[1]), Math.min(box[2], clip[2]), Math.min(box[3], clip[3])};
        }
        if (box[2] > box[0] && box[3] > box[1]) {
            bounds.add(new TextBounds(text, box[0], box[1], box[2] - box[0], box[3] - box[1]));
        }
    }

    // ─── Geometry ────────────────────────────────────────────────────────────

    /** The box {x0, y0, x1, y1} that (x, y, w, h) covers on screen under the pose, in GUI units. */
    public static float[] screenBox(GuiGraphics g, float x, float y, float w, float h) {
        Matrix4f m = g.pose().last().pose();
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int corner = 0; corner < 4; corner++) {
            Vector3f at = m.transformPosition(corner % 2 == 0 ? x : x + w, corner < 2 ? y : y + h, 0.0F, new Vector3f());
            box[0] = Math.min(box[0], at.x);
            box[1] = Math.min(box[1], at.y);
            box[2] = Math.max(box[2], at.x);
            box[3] = Math.max(box[3], at.y);
        }
        return box;
    }

    /** One device pixel in the current units. */
    public static float onePixel(GuiGraphics g) {
        return 1.0F / device(g);
    }

    /** Device pixels per unit: the length of the pose's x axis times the GUI scale. */
    private static float device(GuiGraphics g) {
        Matrix4f m = g.pose().last().pose();
        return (float) (Math.hypot(m.m00(), m.m01()) * Minecraft.getInstance().getWindow().getGuiScale());
    }

    /**
     * Where (vx, vy) lies, from 0 to 1, along a gradient over the box (x, y, w, h) at the CSS angle
     * in degrees: 90 runs left to right, 180 top to bottom.
     */
    public static float along(float x, float y, float w, float h, float angle, float vx, float vy) {
        double rad = Math.toRadians(angle);
        float dx = (float) Math.sin(rad), dy = (float) -Math.cos(rad);
        float length = Math.abs(w * dx) + Math.abs(h * dy);
        if (length <= 0.0F) return 0.0F;
        float t = 0.5F + ((vx - x - w / 2.0F) * dx + (vy - y - h / 2.0F) * dy) / length;
        return Math.max(0.0F, Math.min(1.0F, t));
    }

    /** Per-channel blend of two ARGB colours, t clamped to 0..1. */
    static int blend(int a, int b, float t) {
        t = Math.max(0.0F, Math.min(1.0F, t));
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int from = a >>> shift & 255;
            out |= Math.round(from + ((b >>> shift & 255) - from) * t) << shift;
        }
        return out;
    }

    private static int faded(int color, float k) {
        return Math.round((color >>> 24) * Math.max(0.0F, Math.min(1.0F, k))) << 24 | color & 0xFFFFFF;
    }

    /** The colour at t of stops spread evenly from 0 to 1. */
    private static int sample(int[] stops, float t) {
        if (stops.length == 1) return stops[0];
        float at = Math.max(0.0F, Math.min(1.0F, t)) * (stops.length - 1);
        int k = Math.min(stops.length - 2, (int) at);
        return blend(stops[k], stops[k + 1], at - k);
    }

    /**
     * The outline of a rounded rectangle shrunk by inset, as x, y pairs running clockwise from the
     * left end of the top-left corner; corners are arcs of the given segments.
     */
    private static float[] rounded(float x, float y, float w, float h, float r, float inset, int segments) {
        float rr = Math.max(0.0F, Math.min(r, Math.min(w, h) / 2.0F) - inset);
        float[] out = new float[4 * (segments + 1) * 2];
        int n = 0;
        for (int corner = 0; corner < 4; corner++) {
            float cx = corner == 0 || corner == 3 ? x + inset + rr : x + w - inset - rr;
            float cy = corner < 2 ? y + inset + rr : y + h - inset - rr;
            for (int i = 0; i <= segments; i++) {
                double angle = Math.PI + corner * Math.PI / 2.0 + (segments == 0 ? 0 : i * Math.PI / (2.0 * segments));
                out[n++] = cx + rr * (float) Math.cos(angle);
                out[n++] = cy + rr * (float) Math.sin(angle);
            }
        }
        return out;
    }

    /** Arc segments per corner: about one per 2.5 units of arc. */
    private static int segments(float w, float h, float r) {
        float rr = Math.min(r, Math.min(w, h) / 2.0F);
        return rr <= 0.0F ? 0 : Math.min(24, Math.max(2, (int) Math.ceil(Math.PI * rr / 2.0 / 2.5)));
    }

    private interface Tint {
        int at(float x, float y);
    }

    /** A convex outline filled from its middle, coloured per vertex. */
    private static void fan(VertexConsumer v, Matrix4f m, float[] pts, Tint tint) {
        int count = pts.length / 2;
        if (count < 3) return;
        float cx = 0.0F, cy = 0.0F;
        for (int i = 0; i < count; i++) {
            cx += pts[i * 2];
            cy += pts[i * 2 + 1];
        }
        cx /= count;
        cy /= count;
        int middle = tint.at(cx, cy);
        for (int i = 0; i < count; i++) {
            int next = (i + 1) % count;
            float x0 = pts[i * 2], y0 = pts[i * 2 + 1], x1 = pts[next * 2], y1 = pts[next * 2 + 1];
            v.addVertex(m, cx, cy, 0.0F).setColor(middle);
            v.addVertex(m, cx, cy, 0.0F).setColor(middle);
            v.addVertex(m, x1, y1, 0.0F).setColor(tint.at(x1, y1));
            v.addVertex(m, x0, y0, 0.0F).setColor(tint.at(x0, y0));
        }
    }

    /** The part of a convex outline between x = from and x = to. */
    private static float[] slab(float[] pts, float from, float to) {
        return cut(cut(pts, from, 1.0F), to, -1.0F);
    }

    /** Keeps the side of x = at where (x - at) * side >= 0. */
    private static float[] cut(float[] pts, float at, float side) {
        int count = pts.length / 2;
        float[] out = new float[count * 4];
        int n = 0;
        for (int i = 0; i < count; i++) {
            int next = (i + 1) % count;
            float ax = pts[i * 2], ay = pts[i * 2 + 1], bx = pts[next * 2], by = pts[next * 2 + 1];
            boolean aIn = (ax - at) * side >= 0.0F, bIn = (bx - at) * side >= 0.0F;
            if (aIn) {
                out[n++] = ax;
                out[n++] = ay;
            }
            if (aIn != bIn) {
                out[n++] = at;
                out[n++] = ay + (by - ay) * (at - ax) / (bx - ax);
            }
        }
        return Arrays.copyOf(out, n);
    }

    private static void quad(GuiGraphics g, float x, float y, float w, float h, int color) {
        if (w <= 0.0F || h <= 0.0F) return;
        VertexConsumer v = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f m = g.pose().last().pose();
        v.addVertex(m, x, y, 0.0F).setColor(color);
        v.addVertex(m, x, y + h, 0.0F).setColor(color);
        v.addVertex(m, x + w, y + h, 0.0F).setColor(color);
        v.addVertex(m, x + w, y, 0.0F).setColor(color);
    }

    // ─── Shapes ──────────────────────────────────────────────────────────────

    /** Filled rounded rectangle; the radius is capped at half the shorter side. */
    public static void roundRaw(GuiGraphics g, float x, float y, float w, float h, float r, int color) {
        if (w <= 0.0F || h <= 0.0F) return;
        int c = Theme.surface(color);
        fan(g.bufferSource().getBuffer(RenderType.gui()), g.pose().last().pose(),
                rounded(x, y, w, h, r, 0.0F, segments(w, h, r)), (px, py) -> c);
    }

    /** Rounded outline of the given thickness, inside the box. */
    public static void ringRaw(GuiGraphics g, float x, float y, float w, float h, float r, float thickness, int color) {
        if (w <= 0.0F || h <= 0.0F) return;
        int c = Theme.ring(color);
        VertexConsumer v = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f m = g.pose().last().pose();
        int segments = segments(w, h, r);
        float[] outer = rounded(x, y, w, h, r, 0.0F, segments);
        // 두께가 반을 넘으면 안쪽이 없어 통째로 칠한다
        if (thickness * 2.0F >= Math.min(w, h)) {
            fan(v, m, outer, (px, py) -> c);
            return;
        }
        float[] inner = rounded(x, y, w, h, r, thickness, segments);
        int count = outer.length / 2;
        for (int i = 0; i < count; i++) {
            int next = (i + 1) % count;
            v.addVertex(m, inner[i * 2], inner[i * 2 + 1], 0.0F).setColor(c);
            v.addVertex(m, inner[next * 2], inner[next * 2 + 1], 0.0F).setColor(c);
            v.addVertex(m, outer[next * 2], outer[next * 2 + 1], 0.0F).setColor(c);
            v.addVertex(m, outer[i * 2], outer[i * 2 + 1], 0.0F).setColor(c);
        }
    }

    /** Hairline or bar: a plain rectangle in line colour. */
    public static void rectRaw(GuiGraphics g, float x, float y, float w, float h, int color) {
        quad(g, x, y, w, h, Theme.line(color));
    }

    /** Plain filled rectangle. */
    public static void fillRaw(GuiGraphics g, float x, float y, float w, float h, int color) {
        quad(g, x, y, w, h, Theme.surface(color));
    }

    /** Straight stroke of the given width between two points. */
    public static void line(GuiGraphics g, float x1, float y1, float x2, float y2, float width, int color) {
        float length = (float) Math.hypot(x2 - x1, y2 - y1);
        if (length <= 0.0F) return;
        int c = Theme.line(color);
        float nx = -(y2 - y1) / length * width / 2.0F, ny = (x2 - x1) / length * width / 2.0F;
        VertexConsumer v = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f m = g.pose().last().pose();
        v.addVertex(m, x1 + nx, y1 + ny, 0.0F).setColor(c);
        v.addVertex(m, x1 - nx, y1 - ny, 0.0F).setColor(c);
        v.addVertex(m, x2 - nx, y2 - ny, 0.0F).setColor(c);
        v.addVertex(m, x2 + nx, y2 + ny, 0.0F).setColor(c);
    }

    /**
     * Ring sector between the radii inner and outer around (cx, cy), from angle a0 to a1 in
     * radians; 0 points right and angles grow clockwise on screen. Inner 0 gives a pie slice.
     */
    public static void sector(GuiGraphics g, double cx, double cy, double inner, double outer, double a0, double a1,
            int color) {
        if (outer <= 0.0) return;
        int c = Theme.surface(color);
        int n = Math.max(1, (int) Math.ceil(Math.abs(a1 - a0) * outer / 2.5));
        VertexConsumer v = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f m = g.pose().last().pose();
        for (int i = 0; i < n; i++) {
            double from = a0 + (a1 - a0) * i / n, to = a0 + (a1 - a0) * (i + 1) / n;
            v.addVertex(m, (float) (cx + inner * Math.cos(from)), (float) (cy + inner * Math.sin(from)), 0.0F).setColor(c);
            v.addVertex(m, (float) (cx + inner * Math.cos(to)), (float) (cy + inner * Math.sin(to)), 0.0F).setColor(c);
            v.addVertex(m, (float) (cx + outer * Math.cos(to)), (float) (cy + outer * Math.sin(to)), 0.0F).setColor(c);
            v.addVertex(m, (float) (cx + outer * Math.cos(from)), (float) (cy + outer * Math.sin(from)), 0.0F).setColor(c);
        }
    }

    /** Rounded rectangle shading from top to bottom. */
    public static void roundGradient(GuiGraphics g, float x, float y, float w, float h, float r, int from, int to) {
        roundGradient(g, x, y, w, h, r, from, to, 180.0F);
    }

    /** Rounded rectangle shading from one colour to the other at the CSS angle in degrees. */
    public static void roundGradient(GuiGraphics g, float x, float y, float w, float h, float r, int from, int to,
            float angle) {
        if (w <= 0.0F || h <= 0.0F) return;
        int a = Theme.surface(from), b = Theme.surface(to);
        fan(g.bufferSource().getBuffer(RenderType.gui()), g.pose().last().pose(),
                rounded(x, y, w, h, r, 0.0F, segments(w, h, r)),
                (px, py) -> blend(a, b, along(x, y, w, h, angle, px, py)));
    }

    /** Rounded rectangle shading left to right through the stops, spread evenly. */
    public static void refGradient(GuiGraphics g, float x, float y, float w, float h, float r, int... stops) {
        if (w <= 0.0F || h <= 0.0F || stops.length == 0) return;
        int[] c = new int[stops.length];
        for (int i = 0; i < stops.length; i++) c[i] = Theme.surface(stops[i]);
        VertexConsumer v = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f m = g.pose().last().pose();
        float[] outline = rounded(x, y, w, h, r, 0.0F, segments(w, h, r));
        if (c.length == 1) {
            fan(v, m, outline, (px, py) -> c[0]);
            return;
        }
        // 정지점 사이마다 띠로 잘라 칠해야 색이 정지점에서 꺾인다
        float band = w / (c.length - 1);
        for (int k = 0; k + 1 < c.length; k++) {
            float left = x + band * k, right = k + 2 == c.length ? x + w : left + band;
            int from = c[k], to = c[k + 1];
            fan(v, m, slab(outline, left, right), (px, py) -> blend(from, to, (px - left) / band));
        }
    }

    /**
     * Colour field over a rounded box, drawn as cols × rows cells whose corners take the field's
     * colour; the grid is pulled in to the corner arcs. Colours are drawn as given.
     */
    public static void paint(GuiGraphics g, float x, float y, float w, float h, float r, int cols, int rows, Field field) {
        if (w <= 0.0F || h <= 0.0F || cols <= 0 || rows <= 0) return;
        float rr = Math.max(0.0F, Math.min(r, Math.min(w, h) / 2.0F));
        float[][] px = new float[rows + 1][cols + 1], py = new float[rows + 1][cols + 1];
        int[][] argb = new int[rows + 1][cols + 1];
        for (int j = 0; j <= rows; j++) {
            for (int i = 0; i <= cols; i++) {
                float vx = x + w * i / cols, vy = y + h * j / rows;
                float cx = Math.max(x + rr, Math.min(x + w - rr, vx)), cy = Math.max(y + rr, Math.min(y + h - rr, vy));
                float dx = vx - cx, dy = vy - cy, d = (float) Math.hypot(dx, dy);
                if (d > rr) {
                    vx = cx + dx / d * rr;
                    vy = cy + dy / d * rr;
                }
                px[j][i] = vx;
                py[j][i] = vy;
                argb[j][i] = field.argb((vx - x) / w, (vy - y) / h);
            }
        }
        VertexConsumer v = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f m = g.pose().last().pose();
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < cols; i++) {
                v.addVertex(m, px[j][i], py[j][i], 0.0F).setColor(argb[j][i]);
                v.addVertex(m, px[j + 1][i], py[j + 1][i], 0.0F).setColor(argb[j + 1][i]);
                v.addVertex(m, px[j + 1][i + 1], py[j + 1][i + 1], 0.0F).setColor(argb[j + 1][i + 1]);
                v.addVertex(m, px[j][i + 1], py[j][i + 1], 0.0F).setColor(argb[j][i + 1]);
            }
        }
    }

    // ─── Surfaces ────────────────────────────────────────────────────────────

    /** Card panel, lit by t from 0 to 1. */
    public static void refPanel(GuiGraphics g, float x, float y, float w, float h, float r, float t) {
        boolean themed = Theme.on();
        try (Theme.Direct direct = Theme.direct()) {
            refGradient(g, x, y, w, h, r, themed ? Theme.cardTop : CARD_TOP, themed ? Theme.cardBottom : CARD_BOTTOM);
            if (t > 0.0F) roundRaw(g, x, y, w, h, r, faded(themed ? Theme.fillHi : 0x30EFE2CB, t));
        }
        ringRaw(g, x, y, w, h, r, 1.0F, 0x0DFFFFFF);
    }

    /** Flat floating surface: the frame glass with a hairline ring. */
    public static void refFrame(GuiGraphics g, float x, float y, float w, float h, float r) {
        refFrame(g, x, y, w, h, r, false);
    }

    /** The frame glass, thinner when the theme's art has been drawn under it. */
    public static void refFrame(GuiGraphics g, float x, float y, float w, float h, float r, boolean art) {
        int[] stops = frameGlass();
        if (art) {
            for (int i = 0; i < stops.length; i++) stops[i] = faded(stops[i], Theme.ART_GLASS / Theme.GLASS);
        }
        try (Theme.Direct direct = Theme.direct()) {
            refGradient(g, x, y, w, h, r, stops);
        }
        ringRaw(g, x, y, w, h, r, 1.0F, 0x45FFFFFF);
    }

    private static int[] frameGlass() {
        int[] stops = new int[PANEL.length];
        for (int i = 0; i < PANEL.length; i++) stops[i] = Theme.surface(PANEL[i]);
        return stops;
    }

    /** The theme's glass, alphaLeft on the left to alphaRight on the right. */
    public static void refGlass(GuiGraphics g, float x, float y, float w, float h, float r, float alphaLeft,
            float alphaRight) {
        try (Theme.Direct direct = Theme.direct()) {
            refGradient(g, x, y, w, h, r, Theme.argb(Theme.glass, alphaLeft), Theme.argb(Theme.glass2, alphaRight));
        }
    }

    /** Modal sheet: an opaque base under the glass, ringed. */
    public static void refSheet(GuiGraphics g, float x, float y, float w, float h, float r) {
        shape(g, x, y, w, h, 0);
        roundRaw(g, x, y, w, h, r, 0xFF2F2924);
        refGlass(g, x, y, w, h, r, 0.92F, 0.94F);
        ringRaw(g, x, y, w, h, r, 1.0F, 0x45FFFFFF);
    }

    /**
     * Sheet over a frame whose screen box is frameAt: its glass is the frame's glass where the
     * sheet lies, so it reads as the same pane. Without a frame it is a plain sheet.
     */
    public static void refSheet(GuiGraphics g, float x, float y, float w, float h, float r, float[] frameAt) {
        if (frameAt == null) {
            refSheet(g, x, y, w, h, r);
            return;
        }
        shape(g, x, y, w, h, 0);
        roundRaw(g, x, y, w, h, r, 0xFF2F2924);
        float[] box = screenBox(g, x, y, w, h);
        float span = frameAt[2] - frameAt[0];
        int[] glass = frameGlass();
        try (Theme.Direct direct = Theme.direct()) {
            refGradient(g, x, y, w, h, r, sample(glass, (box[0] - frameAt[0]) / span), sample(glass, (box[2] - frameAt[0]) / span));
        }
        ringRaw(g, x, y, w, h, r, 1.0F, 0x45FFFFFF);
    }

    /** Lit fill of a selected row or chip, at strength t. */
    public static void picked(GuiGraphics g, float x, float y, float w, float h, float r, float t) {
        boolean themed = Theme.on();
        try (Theme.Direct direct = Theme.direct()) {
            roundRaw(g, x, y, w, h, r, faded(themed ? Theme.pick : PICK, t));
        }
    }

    /** Closed inventory cell: sunk and struck through. */
    public static void shutCell(GuiGraphics g, float x, float y, float size, float r) {
        try (Theme.Direct direct = Theme.direct()) {
            roundRaw(g, x, y, size, size, r, Theme.argb(Theme.sunk(0x1A1512, 0.5F), 0.72F));
        }
        float inset = size * 0.32F;
        line(g, x + inset, y + size - inset, x + size - inset, y + inset, Math.max(1.5F, size * 0.04F), 0x59FFFFFF);
    }

    // ─── Pictures ────────────────────────────────────────────────────────────

    /** Item at size × size. */
    public static void item(GuiGraphics g, ItemStack stack, float x, float y, float size) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0F);
        g.pose().scale(size / 16.0F, size / 16.0F, 1.0F);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();
    }

    /** Shop product: the item over a soft shadow. */
    public static void product(GuiGraphics g, ItemStack stack, float x, float y, float size) {
        roundRaw(g, x + size * 0.18F, y + size * 0.88F, size * 0.64F, size * 0.1F, size * 0.05F, 0x33000000);
        item(g, stack, x, y, size);
    }

    /** The symbol of an entry is its item. */
    public static void symbol(GuiGraphics g, ItemStack stack, float x, float y, float size) {
        item(g, stack, x, y, size);
    }

    /** The icon name that stands for a title; a shop by default. */
    public static String symbol(String title) {
        for (String[] symbol : SYMBOLS) {
            if (title.contains(symbol[0])) return symbol[1];
        }
        return "shop";
    }

    /** The symbol font for text of px device pixels. */
    public static ResourceLocation symbolFont(float px) {
        return SYMBOL[raster(px)];
    }

    /**
     * Icon at size × size: the dark line glyph when the pack has one, else the pack's ui_ item
     * picture; gem and won always keep their picture. The caller's shader colour tints it.
     */
    public static void icon(GuiGraphics g, String icon, float x, float y, float size) {
        ResourceLocation dark = ResourceLocation.fromNamespaceAndPath("irochionline", "textures/dark/" + icon + ".png");
        boolean line = !"gem".equals(icon) && !"won".equals(icon)
                && Minecraft.getInstance().getResourceManager().getResource(dark).isPresent();
        ResourceLocation texture = line ? dark
                : ResourceLocation.fromNamespaceAndPath("pixelmon_server", "textures/item/ui_" + icon + ".png");
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0F);
        g.pose().scale(size, size, 1.0F);
        g.blit(texture, 0, 0, 0.0F, 0.0F, 1, 1, 1, 1);
        g.pose().popPose();
    }

    // ─── Layout audit and decoration blockers ────────────────────────────────

    /** Marks a drawn shape: an audit box and a decoration blocker of the given kind. */
    public static void shape(GuiGraphics g, float x, float y, float w, float h, int kind) {
        if (audit == null && blockers == null) return;
        float[] box = screenBox(g, x, y, w, h);
        if (audit != null) audit.add(auditBox(g, box, kind, false));
        block(box, kind);
    }

    /** Marks a box the theme decoration keeps clear of. */
    public static void block(GuiGraphics g, float x, float y, float w, float h, int kind) {
        if (blockers != null) block(screenBox(g, x, y, w, h), kind);
    }

    private static void block(float[] box, int kind) {
        if (blockers != null) blockers.add(new float[]{box[0], box[1], box[2], box[3], kind});
    }

    private static AuditBox auditBox(GuiGraphics g, float[] box, int kind, boolean clipped) {
        Matrix4f m = g.pose().last().pose();
        String at = StackWalker.getInstance().walk(frames -> frames
                .filter(frame -> !frame.getClassName().equals(GoUi.class.getName())
                        && !frame.getClassName().equals(RefKit.class.getName()))
                .findFirst()
                .map(frame -> frame.getClassName().substring(frame.getClassName().lastIndexOf('.') + 1)
                        + "." + frame.getMethodName() + ":" + frame.getLineNumber())
                .orElse(""));
        return new AuditBox(box[0], box[1], box[2], box[3], kind, clipped, m.m32(), (float) Math.hypot(m.m00(), m.m01()), at);
    }
}
