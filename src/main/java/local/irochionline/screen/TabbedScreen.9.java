/*
 * Draws reference-style list rows, toggle switches, row cards and place tiles for a tabbed screen,
 * plus a price line chart that a place tile shows when it has no image. Each drawing method opens
 * a Lift with lift(...) in try-with-resources, so the pose push, fade and entry wave it set up are
 * undone when drawing ends, and it reads the hover glow from that Lift. Disabled items instead
 * take a glow from springs, keyed by their position. After drawing, each method registers its
 * clickable region with hit(...) under the same slot id, so drawing and hit testing share
 * coordinates.
 */
package local.irochionline.screen;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

public final class TabbedScreen extends GoScreen {

    /** Undoes a lift on close: pops the pose, restores the fade and ends the entry wave. */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        /**
         * These flags record which parts lift(...) actually set up, so close() undoes only those.
         */
        private final boolean pushed;
        private final boolean faded;
        private final boolean wave;
        /**
         * The fade value in effect before the lift, restored on close when faded is set.
         */
        private final float before;
        /**
         * Hover glow for the lifted slot; callers read it while the Lift is open.
         */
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
            // Flushes before the pose is popped and the fade restored, so geometry batched under
            // the lifted state is drawn with that state.
            if (faded) g.flush();
            if (pushed) g.pose().popPose();
            if (faded) {
                fade = before;
                unshade();
            }
            if (wave) entering--;
        }
    }

    /**
     * Lays out the row from the left (picture or icon, then name and description) and places
     * trailing controls right to left from rx, then returns h so callers can stack rows.
     */
    float refRow(GuiGraphics g, TabsView.Row r, float x, float y, float w, float h, double mx, double my) {
        boolean hovered = mx >= x && mx < x + w && my >= y && my < y + h;
        // Only an enabled row lifts with its slot; otherwise lift gets -1 and the glow comes from
        // springs.
        boolean enabled = r.slot() >= 0 && r.enabled() && !blocked(r.travel());
        try (Lift lift = lift(g, enabled ? r.slot() : -1, x, y, w, h, mx, my, false, false)) {
            float hoverVal = enabled ? lift.glow : springs.to("row:" + x + ":" + y, hovered ? 1f : 0f, Springs.GLOW);
            if (hoverVal > 0.01f) GoUi.roundRaw(g, x, y, w, h, 12, faded(218103807, hoverVal));
            float tx = x + 8;
            // The 40px picture plus a 16px gap advances tx by 56; the 22px icon plus 16 advances
            // it by 38.
            if (r.item() > 0) {
                refPic(g, new TabsView.Pic(r.item(), "", 1, "", ""), tx, y + (h - 40) / 2f, 40);
                tx += 56;
            } else if (!nz(r.icon()).isEmpty()) {
                refIcon(g, r.icon(), tx, y + (h - 22) / 2f, 22, -1494293287);
                tx += 38;
            }
            boolean hasDesc = !nz(r.desc()).isEmpty();
            // On toggle rows narrower than 160, the name and description are hidden to leave room
            // for the switch.
            boolean hideChev = !nz(r.toggle()).isEmpty() && w < 160;
            // The text column ends at 49% of the row width; for w=300 with a picture, textW = 147
            // - 64 = 83.
            float textW = w * 0.49f - (tx - x);
            if (!hideChev) {
                // With a description the text block is 42 high (18 for the name, then the 14px
                // line), otherwise 18, and it is centred vertically.
                refText(g, r.name(), tx, y + (h - (hasDesc ? 42 : 18)) / 2f, textW, 18, r.lock() ? 1945035993 : -461329, true);
            }
            if (hasDesc && !hideChev) {
                refText(g, timed(r.desc(), r.until()), tx, y + h / 2f + 7, textW, 14, -1494293287, true);
            }

            // rx is a cursor that moves left as each trailing element is placed.
            float rx = x + w - 8;
            boolean chev = RefRows.chev(r);
            if (chev) {
                ui.right(g, "›", rx, y + (h - 18) / 2f, 18, blend(-1494293287, -461329, hoverVal), false);
                rx -= ui.width("›", 18, false) + 12;
            }
            if (!nz(r.badge()).isEmpty()) {
                float badgeW = ui.width(r.badge(), 13, false) + 24;
                // The badge sits at a fixed 56% of the width rather than at rx, so trailing
                // controls do not move it.
                float badgeX = x + w * 0.56f;
                GoUi.roundRaw(g, badgeX, y + (h - 28) / 2f, badgeW, 28, 14, 552523433);
                refCenter(g, r.badge(), badgeX, y + (h - 13) / 2f, badgeW, 13, -1583956, false);
            }
            if (r.lock()) {
                // Locked row: right-aligned value followed by a lock glyph.
                String locked = nz(r.value());
                float vw = locked.isEmpty() ? 0 : ui.width(locked, 16, false);
                if (vw > 0) ui.right(g, locked, rx, y + (h - 16) / 2f, 16, 1945035993, false);
                // The 18px lock icon sits left of the value with a 9px gap; with no value, its
                // right edge is at rx.
                refIcon(g, "lock", rx - vw - (vw > 0 ? 9 : 0) - 18, y + (h - 18) / 2f, 18, 1945035993);
            } else if (!nz(r.toggle()).isEmpty()) {
                // Toggle rows end in a switch instead of a pill.
                boolean on = "on".equals(r.toggle());
                // The switch is 47 wide, the same size refSwitch uses, so its right edge lines up
                // with rx.
                toggleSwitch(g, "ref:toggle:" + r.slot() + ":" + r.name(), rx - 47, y + (h - 27) / 2f, on);
            } else {
                if (!nz(r.pill2()).isEmpty()) {
                    float pw = ui.width(r.pill2(), 16, false) + 32;
                    refButton(g, r.pill2(), r.pill2Slot(), rx - pw, y + (h - 36) / 2f, pw, 36, false, r.pill2Slot() >= 0 && !blocked(r.travel()), mx, my);
                    rx -= pw + 10;
                }
                if (!nz(r.pill()).isEmpty()) {
                    float pw = ui.width(r.pill(), 16, false) + 32;
                    // A pillSlot of -1 falls back to the row's slot; any other negative id stays
                    // and disables the pill.
                    int id2 = r.pillSlot() == -1 ? r.slot() : r.pillSlot();
                    refButton(g, r.pill(), id2, rx - pw, y + (h - 36) / 2f, pw, 36, r.primary(), r.enabled() && id2 >= 0 && !blocked(r.travel()), mx, my);
                    rx -= pw + 12;
                }
                // Spans are measured first so the whole run ends at rx; color 0 means the default
                // grey, and other colors get full alpha OR-ed in.
                if (!safe(r.valueSpans()).isEmpty()) {
                    float tw = 0;
                    for (TabsView.Span s : r.valueSpans()) tw += ui.width(s.text(), 16, s.bold());
                    float sx = rx - tw;
                    for (TabsView.Span s : r.valueSpans()) {
                        ui.text(g, s.text(), sx, y + (h - 16) / 2f, 16,
                                s.color() == 0 ? -1494293287 : (0xFF000000 | s.color()), s.bold());
                        sx += ui.width(s.text(), 16, s.bold());
                    }
                } else {
                    String value = RefRows.value(r, chev);
                    if (!value.isEmpty()) ui.right(g, value, rx, y + (h - 16) / 2f, 16, -1494293287, true);
                }
            }
            // The strike line runs from the text start to the current rx, so it stops before the
            // trailing controls.
            if (r.struck()) GoUi.rectRaw(g, tx, y + h / 2f - 1, rx - tx, 2, -1494293287);
            GoUi.rectRaw(g, x + 6, y + h - 1, w - 12, 1, 234881023);
        }
        // Hit area ends before the trailing pills.
        float contentRight = x + w - 8;
        // The pill widths and gaps repeat the formulas used in drawing; changing one without the
        // other misaligns the hit area.
        if (nz(r.toggle()).isEmpty()) {
            if (!nz(r.pill2()).isEmpty()) contentRight -= ui.width(r.pill2(), 16, false) + 32 + 10;
            if (!nz(r.pill()).isEmpty()) contentRight -= ui.width(r.pill(), 16, false) + 32 + 12;
        }
        // The hit area is at least 40 wide even when the pills fill the row.
        if (r.slot() >= 0) hit(r.slot(), x, y, Math.max(40, contentRight - x), h, r.enabled() && !blocked(r.travel()));
        rowTips(r, x, y, w, h, mx, my);
        return h;
    }

    /**
     * Here hovered means enabled: it decides whether the switch lifts with its slot.
     */
    void refSwitch(GuiGraphics g, TabsView.Row r, float x, float y, double mx, double my) {
        boolean hovered = r.slot() >= 0 && r.enabled() && !blocked(r.travel());
        try (Lift lift = lift(g, hovered ? r.slot() : -1, x, y, 47, 27, mx, my, false, false)) {
            boolean on = "on".equals(r.toggle());
            toggleSwitch(g, "ref:toggle:" + r.slot() + ":" + r.name(), x, y, on);
        }
        if (r.slot() >= 0) {
            // Pad the hit area around the switch.
            hit(r.slot(), x - 10, y - 10, 67, 47, hovered);
        }
    }

    void refList(GuiGraphics g, List<TabsView.Row> items, float x, float y, float w, float h, double mx, double my) {
        try (Lift lift = lift(g, -1, x, y, w, h, mx, my, true)) {
            refCard(g, x, y, w, h, false);
            // Row height is the inner height shared by the items, capped at 68; for h=300 and 10
            // items, rh = 268/10 = 26.8. Math.max keeps an empty list from dividing by zero, and
            // the loop then draws nothing.
            float rh = Math.min(68, (h - 32) / Math.max(1, items.size()));
            for (int i = 0; i < items.size(); i++) {
                refRow(g, items.get(i), x + 24, y + 16 + i * rh, w - 48, rh, mx, my);
            }
        }
    }

    /** Price line chart with a dot on the last point. */
    void placeChart(GuiGraphics g, TabsView.Place p, float x, float y, float w, float h) {
        List<Long> prices = safe(p.series());
        // The plot spans the width minus 26px on each side and starts 24px below y, leaving 64px
        // below the plot.
        float pad = 26, pw = w - pad * 2, ph = h - 88, top = y + 24;
        if (prices.size() < 2) {
            // Too few points: show a tinted placeholder icon.
            float frame = Math.min(pw, ph) * 0.9f;
            g.flush();
            shade(0.93f, 0.86f, 0.74f, 0.82f);
            try {
                texture(g, "dark/stocks", x + (w - frame) / 2f, top + (ph - frame) / 2f, frame, frame);
                g.flush();
            } finally {
                unshade();
            }
            return;
        }
        Matrix4f pm = g.pose().last().pose();
        float scale = (float) minecraft.getWindow().getGuiScale();
        float gx = pm.m00() * scale, gy = pm.m11() * scale;
        // Pixel-snap only at the resting uniform layout scale.
        boolean snap = pm.m01() == 0 && pm.m10() == 0 && gx > 0 && gy > 0
                && Math.abs(pm.m00() - restLayoutScale() * 0.5f) <= 1e-5f * pm.m00();
        float px = gx > 0 ? 1f / gx : 1f;
        float tx = pm.m30() * scale, ty = pm.m31() * scale;
        // About one sample per three device pixels, at least 2 and never more than the number of
        // prices; with pw=400 and gx=2, px=0.5 and n=266.
        int n = Math.max(2, Math.min(prices.size(), (int) (pw / px / 3)));
        double[] sample = new double[n];
        int[] weight = new int[n];
        // step is prices per bin; 1000 prices into 266 bins gives step = 999/265, about 3.77.
        float step = (float) (prices.size() - 1) / (n - 1);
        for (int idx = 0; idx < prices.size(); idx++) {
            int bin = Math.min(n - 1, Math.round(idx / step));
            weight[bin]++;
            // Running mean: each price moves the bin's average by its difference divided by the
            // bin's new count, so no separate sum is kept.
            sample[bin] += ((long) prices.get(idx) - sample[bin]) / weight[bin];
        }
        // The end bins are overwritten with the exact first and last prices, so the line starts
        // and ends on real values.
        sample[0] = (long) prices.get(0);
        sample[n - 1] = (long) prices.get(prices.size() - 1);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : sample) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // A range of at least 1 avoids dividing by zero; a flat series then plots along the bottom
        // of the band.
        float range = (float) Math.max(1, max - min);
        // The line uses the middle 84% of the plot height, leaving 8% above and below.
        float cy = top + ph * 0.08f, cph = ph * 0.84f, baseY = top + ph;
        long first = (long) prices.get(0), last = (long) prices.get(prices.size() - 1);
        // The color is chosen by comparing the last price with the first: one for a rise, one for
        // a fall, one when they are equal.
        int color = last > first ? -495247 : last < first ? -10443270 : -3555408;
        // Keeps the line color's RGB with alpha 0x40, about 25%.
        int fillTop = 0x40000000 | (color & 0xFFFFFF);
        for (int i = 0; i < 3; i++) {
            // Three horizontal grid lines.
            float gyLine = top + ph * i / 2f;
            // Grid lines sit at the top, middle and bottom of the plot; when snapped, each is one
            // device pixel thick on a whole device row.
            GoUi.rectRaw(g, x + pad, snap ? (Math.round(gyLine * gy + ty) - ty) / gy : gyLine, pw, snap ? px : 1, 318767103);
        }
        float[] sx = new float[n], sy = new float[n];
        for (int i = 0; i < n; i++) {
            sx[i] = x + pad + pw * i / (n - 1);
            sy[i] = cy + cph * (1f - (float) (sample[i] - min) / range);
            if (snap) {
                // Snap points to device pixels.
                sx[i] = (Math.round(sx[i] * gx + tx) - tx) / gx;
                sy[i] = (Math.round(sy[i] * gy + ty) - ty) / gy;
            }
        }
        // Quad strip from the polyline to the chart floor, 25%-alpha line color
        // fading to transparent at the floor, drawn under the line and dots.
        VertexConsumer fillVc = g.bufferSource().getBuffer(RenderType.gui());
        for (int i = 1; i < n; i++) {
            fillVc.addVertex(pm, sx[i - 1], sy[i - 1], 0).setColor(fillTop);
            // The floor vertices keep only the RGB, so alpha is zero there.
            fillVc.addVertex(pm, sx[i - 1], baseY, 0).setColor(fillTop & 0xFFFFFF);
            fillVc.addVertex(pm, sx[i], baseY, 0).setColor(fillTop & 0xFFFFFF);
            fillVc.addVertex(pm, sx[i], sy[i], 0).setColor(fillTop);
        }
        // About 2.4px wide; when snapped, an even number of device pixels.
        float lineW = snap ? Math.max(2, (int) (2.4f / px / 2) * 2) * px : 2.4f;
        for (int i = 1; i < n; i++) lineV2(g, sx[i - 1], sy[i - 1], sx[i], sy[i], lineW, color);
        // A square at each point fills the joints between segments.
        for (int i = 0; i < n; i++) GoUi.rectRaw(g, sx[i] - lineW / 2, sy[i] - lineW / 2, lineW, lineW, color);
        // A 9px round dot marks the last price.
        GoUi.roundRaw(g, sx[n - 1] - 4.5f, sy[n - 1] - 4.5f, 9, 9, 4.5f, color);
    }

    void refPlace(GuiGraphics g, TabsView.Place p, float x, float y, float w, float h, double mx, double my) {
        // Map place image keys to the reference artwork.
        String img = p.image();
        // Unmatched keys keep their original image; the gym check below applies either way.
        String semantic = switch (nz(img)) {
            case "place/plaza_stage" -> "lobby";
            case "place/shop_stage" -> "shop";
            case "place/casino_tile" -> "casino";
            case "place/fishing_tile", "place/fishing_stage" -> "fishing";
            case "place/tower_stage" -> "battle-tower";
            case "place/boss_stage" -> "field-boss";
            default -> "";
        };
        if (!semantic.isEmpty()) img = "reference/shiftf/" + semantic;
        if (nz(img).contains("gym_")) img = "reference/shiftf/gym";
        boolean hovered = mx >= x && mx < x + w && my >= y && my < y + h;
        boolean enabled = p.slot() >= 0 && !blocked(p.travel());
        TabsView.Act act = p.act();
        // Title size steps down for smaller tiles; the title moves above the
        // action button when it does not fit beside it.
        float nameSize = h >= 250 ? 30 : (w < 200 ? 19 : 21);
        float actW = act == null ? 0 : ui.width(nz(act.label()), 16, false) + 32;
        float actX = x + w - 23 - actW, actY = y + h - 23 - 36;
        // The name fits beside the button when it is no wider than the tile minus the 23px side
        // margins, the button and a 12px gap.
        boolean nameFits = act == null || ui.width(nz(p.name()), nameSize, true)
                <= w - 46 - actW - 12;
        float detailY = nameFits ? y + h - 48 : actY - 8 - nameSize;
        float nameW = act == null ? w - 46 : (nameFits ? w - 46 - actW - 12 : w - 46);
        // enc(slot, variant) gives the id used for both the lift and the hit below.
        try (Lift lift = lift(g, enabled ? enc(p.slot(), p.variant()) : -1, x, y, w, h, mx, my, true)) {
            // A tile with no image in state "plus" shows a plus icon instead of the chart.
            boolean freshSoil = nz(img).isBlank() && "plus".equals(p.state());
            refPhoto(g, img, x, y, w, h, 22);
            if (nz(img).isBlank() && !freshSoil) {
                // No photo: draw the price chart instead.
                placeChart(g, p, x, y, w, h);
            }
            try (Theme.Photo photo = Theme.photo()) {
                GoUi.roundRaw(g, x, y, w, h, 22, 370415121);
                // Bottom-up darkening gradient, drawn rotated 90 degrees about the tile's top-right corner.
                g.pose().pushPose();
                g.pose().translate(x + w, y, 0);
                g.pose().mulPose(Axis.ZP.rotationDegrees(90));
                // h and w are passed swapped because the rotation turns the gradient's x axis into
                // the tile's y axis.
                refGradient(g, 0, 0, h, w, 22, 1316369, -1726736879);
                g.pose().popPose();
                if (freshSoil) refIcon(g, "plus", x + w / 2 - 20, y + h / 2 - 40, 40, -1594758179);
                float hoverVal = enabled ? lift.glow
                        : springs.to("place:" + x + ":" + y, hovered ? 1f : 0f, Springs.GLOW);
                if (hoverVal > 0.01f) GoUi.roundRaw(g, x, y, w, h, 22, faded(285212671, hoverVal));
                refText(g, p.name(), x + 23, detailY, nameW, nameSize, -461329, true);
                // Sub-line fades in and slides up with the hover glow.
                float v = hoverVal;
                if (v > 0.02f && !nz(p.sub()).isEmpty()) {
                    // At v=1 the sub-line sits 28px above the title; at v=0.5 it is 24px above,
                    // sliding up as the glow rises.
                    refText(g, timed(p.sub(), p.until()), x + 23, detailY - 28 + 8 * (1 - v),
                            w - 46, 14, faded(-855641379, v), false);
                }
                // The chip is chosen by state; its width and x position change with the label.
                if ("here".equals(p.state())) photoChip(g, "현재 위치", x + w - 106, y + 16, 90, 32, hoverVal);
                else if ("active".equals(p.state())) photoChip(g, "진행 중", x + w - 96, y + 16, 80, 32, hoverVal);
            }
        }
        // The action button is drawn after the tile's Lift has closed, so it does not take the
        // tile's lifted pose or fade.
        if (act != null) {
            try (Theme.Photo photo = Theme.photo()) {
                boolean actEnabled = act.slot() >= 0 && !blocked(act.travel());
                // Dark backing under the action button.
                GoUi.roundRaw(g, actX, actY, actW, 36, 18, -265279197);
                refButton(g, nz(act.label()), enc(act.slot(), act.variant()), actX, actY, actW, 36,
                    false, actEnabled, mx, my);
            }
        }
        if (p.slot() >= 0) hit(enc(p.slot(), p.variant()), x, y, w, h, !blocked(p.travel()));
    }

}
