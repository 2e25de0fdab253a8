/*
 * Paints the reference components of a tabbed screen: a candle chart replayed from a CandleLayout
 * op stream, a species model with a picture fallback, a side rail of tab pills whose sprung widths
 * merge into one glass column, and text badges. Card motion runs through lift, which combines a
 * staggered entrance wave with hover and press springs, pushes a pose and lowers the shared static
 * fade, and returns a Lift whose close undoes exactly those changes. Every Lift must be closed,
 * normally with try-with-resources, or the pose stack, fade and entering count stay unbalanced.
 * railMeasure must run before railEdge, railHover's reach test and railPanel each frame, because
 * it rebuilds the per-tab arrays and the column width that they read.
 */
package local.irochionline.screen;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

public final class TabbedScreen extends GoScreen {
    MenuMotion motion = new MenuMotion();
    TabsView view;
    /**
     * When true, railHover always reports no row and lift never starts an entrance wave.
     */
    boolean drawingBackdrop;
    /**
     * When positive, this overrides layoutScale() / restLayoutScale() as the panel's cumulative
     * scale in referenceCandles.
     */
    float candleMotion;

    // ─── Reference component painters ────────────────────────────────────────

    /** Draws a candle chart block. The layout comes from CandleLayout as one op
     *  stream; it is laid out in screen units on the axis-aligned pose at rest,
     *  and in scaled panel units while the panel moves. */
    void referenceCandles(GuiGraphics g, TabsView.Block b, float x, float y, float w, float h,
                          double mx, double my) {
        // The card is painted first so every chart op lands on top of it.
        refCard(g, x, y, w, h, false);

        Minecraft mc = Minecraft.getInstance();
        Window wi = mc.getWindow();
        Matrix4f m = g.pose().last().pose();
        float gui = (float) wi.getGuiScale();
        // fx and fy are the lengths of the pose's x and y basis vectors, so they give the real
        // scale even under rotation; for example, a 2× scale turned by 90° has m00 = 0 and m01 =
        // 2, which gives fx = 2.
        float fx = (float) Math.hypot(m.m00(), m.m01());
        float fy = (float) Math.hypot(m.m10(), m.m11());
        // The negated comparisons also reject NaN, so a degenerate scale or size leaves only the
        // card drawn.
        if (!(gui > 0) || !(fx > 0) || !(fy > 0) || !(w > 0) || !(h > 0)) return;

        // Snap to the pose's own translation only when it is axis-aligned and the
        // panel is at rest; otherwise use the measured scale.
        boolean snap = m.m01() == 0 && m.m10() == 0 && m.m00() > 0 && m.m11() > 0;
        // For example, with layoutScale 1.2 and a rest scale of 1.0, cumul is 1.2; that is not at
        // rest, so the frame uses the measured scale and passes 1.2 along.
        float cumul = candleMotion > 0 ? candleMotion : layoutScale() / restLayoutScale();
        boolean atRest = Math.abs(cumul - 1) <= 1e-5f;
        CandleLayout.Frame F = snap && atRest
            ? CandleLayout.Frame.of(m.m00(), m.m11(), m.m30(), m.m31(), gui, x, y, w, h, true, 1)
            : CandleLayout.Frame.of(fx, fy, 0, 0, gui, x, y, w, h, false, atRest ? 1 : cumul);

        CandleLayout.In in = new CandleLayout.In();
        in.x = F.x(); in.y = F.y(); in.w = F.w(); in.h = F.h(); in.unit = F.unit();
        // Hover uses the raw pointer mapped through the pose when it lies within
        // about two pixels of the given coordinates.
        if (snap) {
            // The raw pointer is converted from window units to framebuffer pixels, then to GUI
            // units by the gui scale, and then mapped back through the pose's translation and
            // scale; Math.max(1, …) keeps a zero-size window from dividing by zero.
            double mx2 = (mc.mouseHandler.xpos() * wi.getWidth()
                / Math.max(1, wi.getScreenWidth()) / gui - m.m30()) / m.m00();
            double my2 = (mc.mouseHandler.ypos() * wi.getHeight()
                / Math.max(1, wi.getScreenHeight()) / gui - m.m31()) / m.m11();
            // The remapped pointer is kept only when it lies within 2.01 pixels of the passed
            // coordinates, measured in pose units; with m00 = 2 that is about 1.005 units.
            // Otherwise the given mx and my stay.
            if (Math.abs(mx2 - mx) <= 2.01 / m.m00() && Math.abs(my2 - my) <= 2.01 / m.m11()) {
                mx = mx2; my = my2;
            }
        }
        // Hover is always enabled, and the pointer is moved into layout units by subtracting F's
        // offsets and dividing by its scales.
        in.hover = true;
        in.mouseX = (mx - F.ax()) / F.bx();
        in.mouseY = (my - F.ay()) / F.by();

        List<Long> ss = safe(b.series);
        // Only whole groups of five values are copied, and null entries become 0; for example,
        // twelve values give ten copied entries, and the last two are dropped.
        long[] s = new long[ss.size() / 5 * 5];
        for (int i = 0; i < s.length; i++) { Long v = ss.get(i); s[i] = v == null ? 0 : v; }
        in.series = s;
        in.interval = nz(b.sub);
        in.session = nz(b.unit);
        // Column counts below 8 are passed as 0.
        in.cols = b.cols >= 8 ? b.cols : 0;
        in.line = "line".equals(b.style);
        in.percent = "percent".equals(b.state);
        in.prev = b.min;
        in.last = b.last;
        in.title = nz(b.label);
        in.empty = nz(b.value);
        in.zone = ZoneId.systemDefault();
        // The text size is scaled up to screen units for measuring, and the width is divided back,
        // so the layout receives widths in its own units.
        in.measure = (text, sz, bold) -> ui.width(text, sz * F.bx(), bold) / F.bx();

        // Each op's positions go through F.left and F.top, and its sizes are multiplied by bx or
        // by; text size and corner radius use bx only. Text align 1 centres, 2 right-aligns and
        // anything else draws left-aligned.
        for (CandleLayout.Op op : CandleLayout.of(in).ops) {
            if (op instanceof CandleLayout.Rect r) {
                GoUi.rectRaw(g, F.left(r.x()), F.top(r.y()), r.w() * F.bx(), r.h() * F.by(), r.color());
            } else if (op instanceof CandleLayout.Round r) {
                GoUi.roundRaw(g, F.left(r.x()), F.top(r.y()), r.w() * F.bx(), r.h() * F.by(),
                    r.r() * F.bx(), r.color());
            } else if (op instanceof CandleLayout.Seg sg) {
                lineV2(g, F.left(sg.x1()), F.top(sg.y1()), F.left(sg.x2()), F.top(sg.y2()),
                    sg.thick() * F.bx(), sg.color());
            } else if (op instanceof CandleLayout.Fill fl) {
                area(g, F.left(fl.x1()), F.top(fl.y1()), F.left(fl.x2()), F.top(fl.y2()),
                    F.top(fl.bottom()), fl.color());
            } else if (op instanceof CandleLayout.Text t) {
                float tx = F.left(t.x()), ty = F.top(t.y()), tsz = t.size() * F.bx();
                if (t.align() == 1) ui.center(g, t.text(), tx, ty, tsz, t.color(), t.bold());
                else if (t.align() == 2) ui.right(g, t.text(), tx, ty, tsz, t.color(), t.bold());
                else ui.text(g, t.text(), tx, ty, tsz, t.color(), t.bold());
            }
        }
    }

    /** Draws the species model; falls back to its picture when no model is drawn. */
    void pokemon(GuiGraphics g, String species, float x, float y, float w, float h, String state) {
        // The model is anchored at the bottom centre of the box; the last argument is 1 for
        // "unknown", 0.55 for "seen" and 0 for any other state.
        if (PokemonModels.draw(g, species, x + w / 2f, y + h, w, h,
            "unknown".equals(state) ? 1f : "seen".equals(state) ? 0.55f : 0f)) return;
        // The fallback picture is the largest square that fits, centred horizontally and sitting
        // on the bottom edge; for example, a 100×60 box gives a side of 60 drawn 20 units in.
        float side = Math.min(w, h);
        refPic(g, new TabsView.Pic(-1, species, 1, state, ""), x + (w - side) / 2f, y + h - side, side);
    }

    // ─── Reference motion ────────────────────────────────────────────────────

    /** Global alpha folded into the shader colour. */
    static float fade = 1f;
    /** Page start time in nanoseconds; the entrance wave is timed from it. */
    long pageAt;
    // Entrance is a wave: each card is delayed by 0.16 s × (0.72·y + 0.28·x),
    // both normalised over the card zone. It fades in over 0.12 s and settles on
    // the ENTER spring until 0.71 s.
    static final float ENTER_WAVE = 0.16f, ENTER_END = 0.71000004f;
    /** Entrance lifts currently open; a new entrance starts only when none is. */
    int entering;

    /** Sets the shader colour with the global fade applied to its alpha. */
    static void shade(float r, float g, float b, float a) {
        // Alpha is multiplied by the current fade, so tints set here respect any lift that is
        // open.
        RenderSystem.setShaderColor(r, g, b, a * fade);
    }

    static void unshade() {
        // This resets the tint to white but keeps the fade as alpha, so later plain draws stay
        // faded as well.
        RenderSystem.setShaderColor(1, 1, 1, fade);
    }

    /** Undoes the pose, fade and entrance count applied by {@code lift} on close. */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed, faded;

        private final boolean wave;
        private final float before;
        /** Hover intensity resolved when the lift was built. */
        final float glow;

        Lift(GuiGraphics g, boolean pushed, boolean faded, boolean wave, float before, float glow) {
            this.g = g;
            this.pushed = pushed;
            this.faded = faded;
            this.wave = wave;
            this.before = before;
            this.glow = glow;
        }

        @Override
        public void close() {
            // The pose is popped before the fade is restored, so the flushed quads were built
            // under both the lifted pose and the reduced fade.
            if (faded) g.flush(); // submit the faded quads before the pose and fade change
            if (pushed) g.pose().popPose();
            // The fade is restored to the value captured when the lift was built, not to 1, so
            // nested lifts unwind correctly.
            if (faded) { fade = before; unshade(); }
            // Only a lift that incremented entering decrements it, which also covers the fast path
            // that pushed nothing.
            if (wave) entering--;
        }
    }

    /** Hover/press lift plus the staggered entrance. key = -1 skips hover and
     *  press handling; the same spring retargets in flight. */
    Lift lift(GuiGraphics g, int key, float x, float y, float w, float h,
                        double mx, double my, boolean wave) {
        return lift(g, key, x, y, w, h, mx, my, wave, true);
    }

    Lift lift(GuiGraphics g, int key, float x, float y, float w, float h,
                        double mx, double my, boolean wave, boolean interactive) {
        return lift(g, key, x, y, w, h, mx, my, wave, interactive, pageAt);
    }

    Lift lift(GuiGraphics g, int key, float x, float y, float w, float h,
                        double mx, double my, boolean wave, boolean interactive, long page) {
        // These neutral values mean no scale, no offset, full opacity and no glow.
        float s = 1, dy = 0, alpha = 1, glow = 0;
        // Never on a backdrop pass or while another entrance is in flight.
        boolean enter = wave && !drawingBackdrop && entering == 0 && Springs.motion();
        if (enter) {
            entering++;
            // For example, a card at y = 590 and x = 112 gets tmNorm = 0.72 × 0.5 + 0.28 × 0 =
            // 0.36, which delays it by 0.16 × 0.36 ≈ 0.058 s.
            float tmNorm = .72f * clamp((y - 140) / 900f) + .28f * clamp((x - 112) / Math.max(1, canvasW() * 2 - 136));
            float time = (System.nanoTime() - page) / 1e9f - ENTER_WAVE * tmNorm;
            // The delay cancels on both sides, so the animation stops for every card once 0.71 s
            // have passed since page start; before its delay a card has negative time, a ramp of 0
            // and an alpha of 0.
            if (time < ENTER_END - ENTER_WAVE * tmNorm) {
                float settle = Springs.step(Math.max(0, time), Springs.ENTER);
                float ramp = clamp(time / .12f);
                // The cubic ease-out reaches an alpha of 0.875 halfway through the 0.12 s ramp.
                alpha = 1 - (1 - ramp) * (1 - ramp) * (1 - ramp); // ends OPAQUE
                // With settle at 0 the card is at 0.955 scale and 28 units lower; with settle at 1
                // it is at rest.
                s = 0.955f + 0.045f * settle;
                dy = 28 * (1 - settle);                  // arrives from below
            }
        }
        if (key != -1) {
            // The hit box is half-open, so a pointer on the right or bottom edge misses.
            boolean hit = mx >= x && mx < x + w && my >= y && my < y + h;
            boolean press = hit && springs.pressed() == key;
            // For example, a 200-wide card lifts by 0.035 and sinks by 0.08, while a 700-wide pane
            // lifts by only 0.02 and sinks by about 0.034.
            float pick = Math.max(1, Math.max(w, h)); // a wide pane lifts little, a small control more
            float lift = Math.min(.035f, 14 / pick), sink = Math.min(.08f, 24 / pick);
            String id = "lift:" + key;
            // A press sinks even when interactive is false; only the hover growth needs
            // interactive.
            float goal = press ? 1 - sink : hit && interactive ? 1 + lift : 1;
            // Release spring while recovering from a press, hover spring otherwise.
            if (Springs.motion()) s *= springs.to(id, goal, press ? Springs.PRESS
                : springs.peek(id, 1) < 1 ? Springs.RELEASE : Springs.HOVER);
            // The glow springs even when motion is off and even for non-interactive cards.
            glow = springs.to("glow:" + key, hit ? 1 : 0, Springs.GLOW);
        }
        // When nothing changes, no pose is pushed and the fade is untouched, but the Lift still
        // carries enter so entering is balanced on close.
        if (s == 1 && dy == 0 && alpha >= 1) return new Lift(g, false, false, enter, fade, glow);

        float before = fade;
        boolean faded = alpha < 1;
        if (faded) { // flush what was drawn so far before changing the tint
            g.flush();
            // Fades compound: an outer fade of 0.5 and an alpha of 0.5 give 0.25.
            fade = before * alpha;
            unshade();
        }

        float cx = x + w / 2, cy = y + h / 2;
        var ps = g.pose();
        ps.pushPose();
        // Together these three steps map a point p to c + (0, dy) + s·(p − c), which scales about
        // the card centre and then shifts it down by dy.
        ps.translate(cx, cy + dy, 0);
        ps.scale(s, s, 1);
        ps.translate(-cx, -cy, 0);
        return new Lift(g, true, faded, enter, before, glow);
    }

    @Override // card hover: lift about the card's own centre, without the entrance wave
    Touch touch(GuiGraphics g, int key, float x, float y, float w, float h, double mx, double my) {
        // Because wave is false, hover on a card never opens an entrance.
        Lift l = lift(g, key, x, y, w, h, mx, my, false);
        return new Touch(l, l.glow);
    }

    /** Scales the alpha channel of {@code c} by {@code k}. */
    static int faded(int c, float k) {
        // Only the alpha byte is scaled and rounded, and RGB stays as it is; for example, an alpha
        // of 0x80 with k = 0.5 becomes 64.
        return ((int) Math.round((c >>> 24) * clamp(k)) << 24) | (c & 0x00ffffff);
    }

    /** Per-channel blend from {@code a} to {@code b}, with {@code t} clamped. */
    static int blend(int a, int b, float t) {
        t = clamp(t);
        int r = 0;
        // All four bytes, alpha included, are interpolated and rounded; a channel going from 0 to
        // 255 at t = 0.5 gives 128.
        for (int sh = 0; sh < 32; sh += 8) {
            int ca = a >>> sh & 255;
            r |= Math.round(ca + ((b >>> sh & 255) - ca) * t) << sh;
        }
        return r;
    }

    static void bubble(GuiGraphics g, float x, float y, float w, float h, int tint, float on, float glint) {
        // The default radius is half the shorter side, which gives a full pill.
        bubble(g, x, y, w, h, Math.min(w, h) / 2f, tint, on, glint);
    }

    /** Rounded fill with its alpha scaled by {@code on}, plus a glass rim when
     *  {@code glint} is positive. */
    static void bubble(GuiGraphics g, float x, float y, float w, float h, float radius, int tint, float on, float glint) {
        // Nothing is drawn when the scaled alpha rounds to 0 or the size is not positive; the
        // rim's two strengths also scale with on × glint.
        int a = Math.round((tint >>> 24) * clamp(on));
        if (a <= 0 || w <= 0 || h <= 0) return;
        float r = Math.min(radius, Math.min(w, h) / 2f);
        GoUi.roundRaw(g, x, y, w, h, r, a << 24 | (tint & 0xffffff));
        if (glint > 0) Glass.rim(g, x, y, w, h, r, 1.2f,
            0.34f * on * glint, 0.08f * on * glint);
    }

    // ─── Side rail ───────────────────────────────────────────────────────────
    //   • each pill's WIDTH springs from 44 to its label width + 76 on hover;
    //   • the panel's EDGE is a Gaussian ρ(y) built from the sprung cell widths,
    //     so several pills draw into one fluid column.

    float[] railW = new float[0];
    /**
     * This is the opening fraction of each cell, from 0 to 1.
     */
    float[] railOpen = new float[0];
    /**
     * This is the velocity-driven thinning of each cell, between −0.1 and 0.2.
     */
    float[] railThin = new float[0];
    /**
     * This is the sprung column width, never below 56 after a measure.
     */
    float railColumn = 64;
    float railReach = 88; // rightmost x the rail reaches, for hit-testing
    static final float RAIL_SIGMA = 64;   // the ρ(y) Gaussian's falloff
    static final float RAIL_RADIUS = 22;
    static final int RAIL_ROWS = 9;       // minimum row count for the pitch
    float[] decoAllow;

    // Pitch stays fixed for up to RAIL_ROWS tabs.
    float railSlot(float h) {
        // For example, h = 500 with 5 tabs gives 384 / 9 ≈ 42.7 per row, and more than nine tabs
        // tighten the pitch.
        return (h - 104 - 12) / Math.max(RAIL_ROWS, view.tabs().size());
    }

    float railMid(int i, float h) {
        return 30 + railSlot(h) * (i + .5f);
    }

    float railOpenH(float h) {
        // The open height is the row pitch minus 8, clamped to the range 44–120.
        return Math.max(44, Math.min(120, railSlot(h) - 8));
    }

    float railCellH(int i, float h) {
        // A negative thin enlarges the cell by up to 10%, while a positive one shrinks it by up to
        // 20%.
        return (44 + (railOpenH(h) - 44) * railOpen[i]) * (1 - railThin[i]);
    }

    int railHover(float h, double mx, double my) {
        // A pointer outside x 24 up to max(88, railReach) or y 24 up to h − 80 yields no row.
        if (drawingBackdrop || mx < 24 || mx >= Math.max(24 + 64, railReach) || my < 24 || my >= h - 80) return -1;
        // Nearest row; accepted within 42 units, or anywhere while the column is open.
        float best = Float.MAX_VALUE; int row = -1;
        for (int i = 0; i < view.tabs().size(); i++) {
            float dist = Math.abs((float) my - railMid(i, h));
            if (dist < best) { best = dist; row = i; }
        }
        // A peek above 70 means the column is already opening, which keeps the nearest row hovered
        // while the pointer crosses gaps.
        return best <= 42 || springs.peek("rail:column", 64) > 70 ? row : -1;
    }

    /** Springs each cell and the column toward their targets and returns the
     *  extra width the rail takes beyond its rest size. */
    float railMeasure(float h, double mx, double my) {
        int count = view.tabs().size(), hover = railHover(h, mx, my);
        // These arrays are rebuilt every call at the current tab count, and railEdge and railCellH
        // index them.
        railW = new float[count]; railOpen = new float[count]; railThin = new float[count];
        float liftGoal = 64;                   // the column's width target
        for (int i = 0; i < count; i++) {
            TabsView.Tab t = view.tabs().get(i);
            String col = "rail:" + t.id();
            float natural = ui.width(t.name(), 18, false) + 76; // full label + padding
            float goal = i == hover ? natural : 44;
            // Each spring is keyed by tab id, so its motion follows the tab rather than its index.
            float wd = springs.to(col, goal, i == hover ? Springs.BUBBLE : Springs.BUBBLE_BACK);
            railW[i] = wd;
            // For example, with natural = 150 and a sprung width of 97, the opening is 53 / 106 =
            // 0.5.
            railOpen[i] = clamp((wd - 44) / Math.max(1, natural - 44));
            // thins the cell slightly with the spring's velocity
            railThin[i] = Math.max(-.1f, Math.min(.2f, springs.velocity(col) * .00022f));
            if (i == hover) liftGoal = natural + 20;
        }
        railColumn = Math.max(56, springs.to("rail:column", liftGoal, Springs.COLUMN));
        float reach = 88;
        // The edge is sampled every 6 units, and reach keeps the 24-unit left margin that railEdge
        // adds.
        for (float y = 24; y <= h - 80; y += 6) reach = Math.max(reach, railEdge(y, h));
        railReach = reach;
        // For example, a column of 64 with a reach of 160 gives 60 extra units.
        return Math.max(0, Math.max(railColumn - 64, railReach - 88 - 12));
    }

    /** ρ(y) = max over cells of L + (W_j − L)·exp(−((y−mid_j)/σ)²). */
    float railEdge(float y, float h) {
        float rho = railColumn;
        for (int j = 0; j < railW.length; j++) {
            // The 20-unit padding makes a cell bulge only when it is wider than the column minus
            // 20.
            float bump = railW[j] + 20; // cells not wider than the column add nothing
            if (bump <= railColumn) continue;
            // u is zero within half the cell height of its middle, so the edge is flat across the
            // cell; one sigma (64 units) beyond that, exp(−1) keeps about 37% of the excess.
            float u = Math.max(0, Math.abs(y - railMid(j, h)) - railCellH(j, h) / 2) / RAIL_SIGMA;
            rho = Math.max(rho, railColumn + (bump - railColumn) * (float) Math.exp(-u * u));
        }
        return 24 + rho;
    }

    // Left edge of the rail at height y: rounded corner arcs of radius r at both ends.
    static float railLeft(float y, float x, float bottom, float r) {
        // Here x is the rail top. For example, with r = 32, y at the top gives dx = 32 and a left
        // edge of 56, while y = top + r gives 24.
        float dx = y < x + r ? x + r - y : y > bottom - r ? y - (bottom - r) : 0;
        return 24 + r - (float) Math.sqrt(Math.max(0, r * r - dx * dx));
    }

    void railPanel(GuiGraphics g, float h) {
        try (Theme.Direct dir = Theme.direct()) { railPanelShape(g, h); }
    }

    /** One cell on screen, with corner radius at most 22. */
    static void railCell(GuiGraphics g, float cx, float y, float w, float h, float glow, boolean active) {
        // The cell colour's alpha is scaled by glow, so a cell with glow 0 is invisible.
        GoUi.roundRaw(g, cx, y, w, h, Math.min(22, Math.min(w, h) / 2), faded(active ? Theme.pick : Theme.fill, glow));
    }

    private void railPanelShape(GuiGraphics g, float h) {
        // n is the top, r the corner radius (at most 32), X the end of the top arc and C the start
        // of the bottom arc; the bottom is h − 80.
        float n = 24, r = Math.min(32, railColumn / 2), X = n + r, C = h - 80 - r;
        Theme.Tune tune = Theme.tune();
        int a = tune != null ? tune.rail()[0] : Theme.argb(Theme.glass, 0.80f), b = tune != null ? tune.rail()[1] : Theme.argb(Theme.glass2, 0.80f), sep = 0x12FFFFFF;
        float light = tune != null ? 90 : 140;

        // Sample rows: dense along the corner arcs, sparse in between.
        ArrayList<Float> seam = new ArrayList<>();
        // Rows are 1.5 apart along the arcs and 4 apart on the straight run, and the exact bottom
        // row is appended at the end.
        for (float y = n; y < X; y += 1.5f) seam.add(y);
        for (float y = X; y < C; y += 4f) seam.add(y);
        for (float y = C; y < h - 80; y += 1.5f) seam.add(y);
        seam.add(h - 80f);

        VertexConsumer v = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f pose = g.pose().last().pose();
        float[] edge = new float[seam.size()], closed = new float[seam.size()];
        for (int i = 0; i < seam.size(); i++) {
            edge[i] = railLeft(seam.get(i), n, h - 80, r);
            // The corner inset is subtracted so the right side follows the left corner curve, and
            // it never crosses the left edge.
            float rho = Math.max(edge[i], railEdge(seam.get(i), h) - (edge[i] - 24));
            closed[i] = rho; // already absolute screen x
        }
        float span = h - 80 - n;

        // rmax, the widest span from n, serves as the gradient's diagonal.
        float rmax = 0; for (float rr : closed) rmax = Math.max(rmax, rr - n);
        // One quad is emitted per pair of adjacent rows, in the order left-top, left-bottom,
        // right-bottom, right-top, each vertex with its own glass colour.
        for (int i = 0; i + 1 < seam.size(); i++) {
            float yi = seam.get(i), yn = seam.get(i + 1), xi = edge[i], xn = edge[i + 1], cl_i = closed[i], cl_n = closed[i + 1];
            v.addVertex(pose, xi, yi, 0).setColor(glassAt(a, b, light, n, n, rmax, span, xi, yi));
            v.addVertex(pose, xn, yn, 0).setColor(glassAt(a, b, light, n, n, rmax, span, xn, yn));
            v.addVertex(pose, cl_n, yn, 0).setColor(glassAt(a, b, light, n, n, rmax, span, cl_n, yn));
            v.addVertex(pose, cl_i, yi, 0).setColor(glassAt(a, b, light, n, n, rmax, span, cl_i, yi));
        }
        float s = 1;
        // One-unit hairlines trace the top, the bottom and both sides, inset by half their width.
        segment(g, edge[0], n + s / 2, closed[0], n + s / 2, s, sep);
        segment(g, edge[seam.size() - 1], h - 80 - s / 2, closed[seam.size() - 1], h - 80 - s / 2, s, sep);
        for (int i = 0; i + 1 < seam.size(); i++) {
            segment(g, edge[i] + s / 2, seam.get(i), edge[i + 1] + s / 2, seam.get(i + 1), s, sep);
            segment(g, closed[i] - s / 2, seam.get(i), closed[i + 1] - s / 2, seam.get(i + 1), s, sep);
        }
    }

    /** Glass colour between {@code a} and {@code b} at the vertex (vx, vy). */
    private static int glassAt(int a, int b, float light, float x, float y, float diag,
                               float span, float vx, float vy) {
        return Glass.mix(a, b, GoUi.along(x, y, diag, span, light, vx, vy));
    }

    void refBadge(GuiGraphics g, String raw, float x, float y, boolean severe) {
        // A null or empty label draws nothing.
        if (nz(raw).isEmpty()) return;
        try (Theme.Direct dir = Theme.direct()) {
            // A single bullet draws as a 6-unit dot instead of a pill.
            if ("•".equals(raw)) { GoUi.roundRaw(g, x - 8, y + 3, 6, 6, 3, Theme.badge); return; }
            // The pill is at least 22 wide, has a radius of half its 19.5 height and extends
            // leftwards from x.
            float w = Math.max(22, ui.width(raw, 12.5f, true) + 10);
            GoUi.roundRaw(g, x - w, y, w, 19.5f, 9.75f, Theme.badge);
            ui.center(g, raw, x - w / 2, y + 3.5f, 12.5f, -1, true);
        }
    }

}
