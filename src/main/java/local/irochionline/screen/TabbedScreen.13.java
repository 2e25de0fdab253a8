/*
 * Draws the bag-settings and general-settings pages of a tabbed screen from TabsView blocks:
 * tiles, chips, rows, pills and theme rows, each also registering click regions through hit() with
 * ids built by enc(). Drawing is wrapped in Lift scopes opened with try-with-resources; each Lift
 * closes by flushing queued quads, popping the pose, restoring the shared static fade and
 * decrementing the screen's entering counter, depending on its flags. Several layouts are computed
 * twice, once for measuring and once for drawing, so the two computations must stay in step.
 */
package local.irochionline.screen;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class TabbedScreen extends GoScreen {
    TabsView view;

    /**
     * Supplies hover tips for tiles; bagTile registers one per tile that shows an item.
     */
    final RefBlocks blocks = new RefBlocks(this);

    /** Current opacity multiplier; a {@link Lift} saves it and restores it on close. */
    static float fade = 1f;

    /**
     * Undoes, in a fixed order, what its flags say was changed. Nested lifts unwind
     * last-in-first-out under try-with-resources, so each one restores the fade that was in effect
     * when it opened. Nothing guards against a second close, so each Lift must be closed exactly
     * once.
     */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed, faded, wave;
        private final float before;
        /**
         * Hover glow that callers blend into their backgrounds, as bagSettingRow and themeRow do.
         */
        final float glow;

        Lift(GuiGraphics g, boolean pushed, boolean faded, boolean wave, float before, float glow) {
            this.g = g; this.pushed = pushed; this.faded = faded; this.wave = wave;
            this.before = before; this.glow = glow;
        }

        @Override public void close() {
            if (faded) g.flush();   // emit queued quads before the old fade is restored
            if (pushed) g.pose().popPose();
            if (faded) { TabbedScreen.fade = before; TabbedScreen.unshade(); }
            // The counter drops only for wave lifts.
            if (wave) TabbedScreen.this.entering--;
        }
    }

    /** Placeholder for empty tiles; its slot is -1, so it is never clickable. */
    static final TabsView.Node EMPTY_NODE = new TabsView.Node("", "", "", null, "", 0f, -1, 0, "", null, null);

    // ── Bag settings ─────────────────────────────────────────────────────────
    /** One 58px tile: rounded background, the node's item (tinted when dim) with its
     *  count when above one, and a hover tip. Clickable when {@code s.slot() >= 0}. */
    void bagTile(GuiGraphics g, TabsView.Node s, float x, float y, double mx, double my) {
        // EMPTY_NODE and any node with a negative slot take no hover glow and register no hit.
        boolean pick = s.slot() >= 0;
        boolean selected = "selected".equals(s.state());
        boolean muted = "dim".equals(s.state());
        // Half-open bounds, so a pointer on the shared edge of two adjacent tiles counts for only
        // one of them.
        boolean hov = pick && mx >= x && mx < x + 58 && my >= y && my < y + 58;
        // The spring is keyed by tile position, so each grid cell keeps its own animation; its
        // target is 1 while hovered and 0 otherwise.
        float glow = springs.to("bagtile:" + x + ":" + y, hov ? 1f : 0f, Springs.GLOW);
        GoUi.roundRaw(g, x, y, 58, 58, 11, selected ? blend(0x1FE7C98B, 0x32E7C98B, glow) : blend(0x23221A13, 0x1BE6D4B2, glow));
        GoUi.ringRaw(g, x, y, 58, 58, 11, 1, selected ? 0xC9E6C693 : blend(0x0DFFFFFF, 0x3AE7D4B3, glow));
        ItemStack st = nodeStack(s);
        // Below 30% fade only the background and ring are drawn, and no tip is registered either.
        if (!st.isEmpty() && fade >= 0.30f) {
            if (muted) itemTinted(g, st, x + 10, y + 10, 38, "dim");
            else GoUi.item(g, st, x + 10, y + 10, 38);
            // Counts of 0 or 1 draw no number.
            if (s.pic().count() > 1)
                ui.right(g, s.pic().count() + "", x + 58 - 5, y + 58 - 18, 12, muted ? 0x48F8EDD5 : 0xFFF8EDD5, true);
            blocks.tip(s.label(), mx, my, x, y, 58, 58);
        }
        if (pick) hit(enc(s.slot(), s.variant()), x, y, 58, 58, true);
    }

    /**
     * Works in two passes. The first lays down every chip background and bubble; the second draws
     * icons, labels, fill bars and hits on top of them. Widths are recomputed identically in both
     * passes, so a change to one formula must be copied to the other.
     */
    void bagSettingChips(GuiGraphics g, TabsView.Block ag, float x, double mx, double my) {
        List<String> bands = safe(ag.bands);
        List<TabsView.Bag> bags = safe(view.bags());
        float cx = x;
        for (int i = 0; i < bands.size(); i++) {
            // Only bands with a bag at the same index reserve 30px for an icon. A 50px label gives
            // 50+42+30=122 with an icon and 92 without; chips sit 8px apart.
            float w = ui.width(bands.get(i), 16, false) + 42f + (i < bags.size() ? 30f : 0f);
            GoUi.roundRaw(g, cx, 223, w, 40, 22, 0x15EFE2CB);
            GoUi.ringRaw(g, cx, 223, w, 40, 22, 1, 0x1BFFFFFF);
            // If offset and item point to the same band, the sliding bubble wins and the static
            // one is skipped.
            if (i == ag.offset) {
                // The offset band's bubble slides between positions; its height shrinks
                // with the third slide value.
                float[] s = slide("ref:bag", cx, cx + w, 2f);
                // The bubble stays vertically centred in the 40px chip: with s[2]=0.25, sink=30
                // and the top is 223+5=228; with s[2]=1 it has zero height.
                float sink = 40f * (1f - s[2]);
                bubble(g, s[0], 223f + (40f - sink) / 2f, s[1] - s[0], sink, 0xFF5C302A, 1f, 1f);
            } else if (i == ag.item)
                bubble(g, cx, 223, w, 40, 0xFF5C302A, 1f, 1f);
            cx += w + 8;
        }
        float bx = x;
        for (int i = 0; i < bands.size(); i++) {
            String band = bands.get(i);
            float w = ui.width(band, 16, false) + 42f + (i < bags.size() ? 30f : 0f);
            boolean hasIcon = i < bags.size();
            if (hasIcon) GoUi.item(g, bagStack(bags.get(i)), bx + 12, 231, 24);
            int tint = i == ag.offset || i == ag.item ? 0xFFFFD5A0 : 0xFFF8F5EF;
            // With an icon the label starts 39px in (12 margin, 24 icon, 3 gap) and loses 49px of
            // width; without one it has 10px margins on each side.
            refCenter(g, band, bx + (hasIcon ? 39 : 10), 234, w - (hasIcon ? 49 : 20), 16, tint, false);
            if (hasIcon) {
                TabsView.Bag bag = bags.get(i);
                // Bags in the "next" state and bags with size 0 get no bar, and the size check
                // also avoids dividing by zero.
                if (!"next".equals(bag.state()) && bag.size() > 0) {
                    // Clamped to 1, so overfull bags still draw a full bar. For example, 45 of 50
                    // gives 0.9, which selects the middle colour (at least 0.8); 1 or more selects
                    // the full colour.
                    float f = Math.min(1f, (float) bag.used() / (float) bag.size());
                    float ix = bx + 14, iw = w - 28;
                    GoUi.roundRaw(g, ix, 270, iw, 5, 2.5f, 0x30EFE2CB);
                    // A 5px minimum keeps a small fraction visible as a round pill.
                    if (f > 0) GoUi.roundRaw(g, ix, 270, Math.max(5, iw * f), 5, 2.5f,
                            f >= 1f ? 0xE0D97B6B : f >= .8f ? 0xE0E6B36A : 0xC8DBC091);
                }
            }
            // Each chip index is split into slot+i/13 and variant i%13, so i=14 gives enc(slot+1,
            // 1). The chip that is already the current item, and every chip when ag.slot is
            // negative, registers no hit.
            if (i != ag.item && ag.slot >= 0) hit(enc(ag.slot + i / 13, i % 13), bx, 223, w, 40, true);
            bx += w + 8;
        }
    }

    /**
     * Primary rows get a solid fill and accent text. A toggle reserves 59px at the right (a 47px
     * switch plus a 12px gap) before the description and picture are placed right to left.
     */
    void bagSettingRow(GuiGraphics g, TabsView.Row r, float x, float y, float w, float h, double mx, double my) {
        boolean dnd = r.primary();
        boolean toggleOn = !nz(r.toggle()).isEmpty();
        float rightEdge = x + w - 14;
        try (var l = lift(g, r.slot(), x, y, w, h, mx, my, false, false)) {
            GoUi.roundRaw(g, x, y, w, h, 16, dnd ? 0xFF5C302A : blend(0x18221A13, 0x1EEFE2CB, l.glow));
            GoUi.ringRaw(g, x, y, w, h, 16, 1, dnd ? 0x1CFFFFFF : 0x0DFFFFFF);
            refText(g, r.name(), x + 18, y + (h - 18) / 2f, w - 36, 18, dnd ? 0xFFFFD5A0 : 0xFFF8F5EF, true);
            if (toggleOn) {
                boolean on = "on".equals(r.toggle());
                toggleSwitch(g, "ref:toggle:" + r.pillSlot() + ":" + r.name(), rightEdge - 47, y + (h - 27) / 2f, on);
                rightEdge -= 59;
            }
            // This is the space between the name's end plus 12px and rightEdge, less 32px for a
            // picture, clamped to 0. For x=24, w=332 with a toggle, rightEdge is 283; a 100px name
            // ends at 154, leaving 129, or 97 with a picture.
            float descCap = Math.max(0f, rightEdge - (x + 18f + ui.width(r.name(), 18, true) + 12f) - (r.item() > 0 ? 32 : 0));
            String desc = ui.fit(nz(r.desc()), descCap, 15, false);
            if (!desc.isEmpty()) ui.right(g, desc, rightEdge, y + (h - 15) / 2f, 15, dnd ? 0xD6F3DCC0 : 0xB8EEE4D9, false);
            // The 24px picture sits to the left of the fitted description, with an 8px gap inside
            // the 32px that descCap reserved for it.
            if (r.item() > 0) refPic(g, new TabsView.Pic(r.item(), "", 1, "", ""),
                    rightEdge - ui.width(desc, 15, false) - 32, y + (h - 24) / 2f, 24);
        }
        // Hits are registered after the lift has closed. With a toggle, the row's hit stops 68px
        // short so the switch can carry its own pillSlot id.
        if (r.slot() >= 0) hit(r.slot(), x, y, toggleOn ? w - 68 : w, h, true);
        if (toggleOn && r.pillSlot() >= 0) hit(r.pillSlot(), x + w - 68, y, 68, h, true);
    }

    /**
     * A 380px left card holds stacked bag_rows groups, which advance ly; the other block types
     * draw at fixed positions inside the 1036px right card, whose inner column starts at lx and a
     * second column at rx=lx+418. Blocks of unknown type are ignored.
     */
    void referenceBagSettings(GuiGraphics g, TabsView.Block ag, float x, double mx, double my) {
        try (var l = lift(g, -1, x, 223, 1440, 600, mx, my, true)) {
            bagSettingChips(g, ag, x, mx, my);
            refCard(g, x, 287, 380, 532, false);
            refCard(g, x + 404, 287, 1036, 532, false);
            float ly = 311, lx = x + 428, rx = lx + 418;
            for (TabsView.Block b : safe(ag.items)) {
                switch (nz(b.type)) {
                    case "bag_rows" -> {
                        refText(g, b.label, x + 28, ly, 320, 15, 0xA6EEE4D9, true);
                        float rowY = ly + 30;
                        // Rows are 56px tall on a 62px stride, the first sits 30px below the group
                        // label, and the next group starts 18px below the last row.
                        for (TabsView.Row r : safe(b.rows)) { bagSettingRow(g, r, x + 24, rowY, 332, 56, mx, my); rowY += 62; }
                        ly = rowY + 18;
                    }
                    case "bag_name" -> {
                        refHeading(g, "\uc774\ub984", lx, 311, 300);
                        if (!safe(b.fields).isEmpty()) refField(g, b.fields.getFirst(), lx, 357, 520, 44, mx, my);
                        refHeading(g, "\uc544\uc774\ucf58", lx, 425, 300);
                        List<TabsView.Node> nodes = safe(b.nodes);
                        // Fifteen icons per row, on a 66.4px horizontal and 64px vertical stride.
                        for (int i = 0; i < nodes.size(); i++) bagTile(g, nodes.get(i), lx + (i % 15) * 66.4f, 471 + (i / 15) * 64, mx, my);
                        // The row count is the ceiling of n/15, with at least one row: 16 nodes
                        // give 30/15=2 rows, so the pills sit at 471+128+10=609; no nodes still
                        // reserves one row.
                        float py = 471 + Math.max(1, (nodes.size() + 14) / 15) * 64 + 10, right = lx + 988;
                        List<TabsView.Pill> pills = safe(b.pills);
                        // Pills are placed right to left from lx+988, so the last pill ends up
                        // rightmost, with 8px between them; primary pills are at least 88px wide.
                        for (int i = pills.size() - 1; i >= 0; i--) {
                            TabsView.Pill p = pills.get(i);
                            float pw = Math.max(p.primary() ? 88 : 0, ui.width(p.label(), 16, false) + 38);
                            float px = right - pw;
                            refButton(g, p.label(), p.slot(), px, py, pw, 40, p.primary(), p.enabled(), mx, my);
                            right = px - 8;
                        }
                    }
                    case "bag_pick" -> {
                        refHeading(g, b.label, lx, 311, 300);
                        if (!nz(b.right).isEmpty()) ui.right(g, b.right, lx + 378, 319, 15, 0xA6EEE4D9, false);
                        List<TabsView.Node> nodes = safe(b.nodes);
                        // The food style shows a single tile with value and sub text beside it.
                        // Otherwise a fixed 6×6 grid is drawn and padded with EMPTY_NODE, and
                        // nodes beyond 36 are not drawn.
                        if ("food".equals(b.style)) {
                            bagTile(g, nodes.isEmpty() ? EMPTY_NODE : nodes.getFirst(), lx, 357, mx, my);
                            refText(g, b.value, lx + 74, 364, 300, 20, 0xFFF8F5EF, true);
                            refText(g, b.sub, lx + 74, 392, 300, 15, 0xA6EEE4D9, false);
                        } else for (int i = 0; i < 36; i++)
                            bagTile(g, i < nodes.size() ? nodes.get(i) : EMPTY_NODE, lx + (i % 6) * 64, 357 + (i / 6) * 64, mx, my);
                    }
                    case "bag_rules" -> {
                        refHeading(g, b.label, lx, 311, 300);
                        if (!nz(b.right).isEmpty()) ui.right(g, b.right, lx + 378, 319, 15, 0xA6EEE4D9, false);
                        List<TabsView.Node> nodes = safe(b.nodes);
                        // Each rule row owns four codes, i*4 to i*4+3. Without shift, minus uses
                        // +1 and plus uses +2; with shift they use +0 and +3. For i=3 without
                        // shift, decrement 13 becomes enc(slot+1, 0) and increment 14 becomes
                        // enc(slot+1, 1).
                        boolean shift = hasShiftDown();
                        for (int i = 0; i < nodes.size(); i++) {
                            TabsView.Node n = nodes.get(i);
                            float y = 357 + i * 64, minusX = lx + 272, minusY = y + 11;
                            bagTile(g, n, lx, y, mx, my);
                            refText(g, n.label(), lx + 72, y + 20, 190, 17, 0xFFF8F5EF, true);
                            GoUi.roundRaw(g, minusX, minusY, 106, 36, 18, 0x14EFE2CB);
                            GoUi.ringRaw(g, minusX, minusY, 106, 36, 18, 1, 0x1BFFFFFF);
                            refCenter(g, "\u2212", minusX + 4, minusY + 9, 28, 18, 0xFFF8F5EF, false);
                            refCenter(g, n.sub(), minusX + 32, minusY + 10, 42, 16, 0xFFF8F5EF, true);
                            refCenter(g, "+", minusX + 74, minusY + 9, 28, 18, 0xFFF8F5EF, false);
                            if (b.slot >= 0) {
                                int decrement = i * 4 + (shift ? 0 : 1), increment = i * 4 + (shift ? 3 : 2);
                                // The two hit zones each cover 40px at the ends of the 106px
                                // stepper, leaving the middle count without a hit.
                                hit(enc(b.slot + decrement / 13, decrement % 13), minusX, minusY, 40, 36, true);
                                hit(enc(b.slot + increment / 13, increment % 13), minusX + 66, minusY, 40, 36, true);
                            }
                        }
                        float fx = lx;
                        for (TabsView.Pill p : safe(b.pills)) {
                            // Small 34px buttons on a 40px stride at a fixed height; the value
                            // text follows the last button and is drawn only if there is at least
                            // one pill.
                            refButton(g, p.label(), p.slot(), fx, 743, 34, 30, false, p.enabled(), mx, my);
                            fx += 40;
                        }
                        if (!safe(b.pills).isEmpty()) refText(g, b.value, fx + 6, 750, 120, 14, 0xA6EEE4D9, false);
                    }
                    case "bag_source" -> {
                        refHeading(g, b.label, rx, 311, 300);
                        if (!nz(b.right).isEmpty()) ui.right(g, b.right, rx + 570, 319, 15, 0xA6EEE4D9, false);
                        List<TabsView.Node> nodes = safe(b.nodes);
                        boolean player = "inventory".equals(b.style);
                        for (int i = 0; i < nodes.size(); i++) {
                            // Nine tiles per row. The inventory style adds a 10px gap before index
                            // 27, so i=27 lands at 357+192+10=559.
                            float y = 357 + (i / 9) * 64 + (player && i >= 27 ? 10 : 0);
                            bagTile(g, nodes.get(i), rx + (i % 9) * 64, y, mx, my);
                        }
                    }
                    default -> { }
                }
            }
        }
    }

    // ── Settings page ────────────────────────────────────────────────────────
    /** Block-driven settings in columns across 1440px with 27px gaps; every card is as
     *  tall as the band, which runs from y to the deepest column. */
    void referenceSettings(GuiGraphics g, float x, float y, double mx, double my) {
        // Draws nothing when there is no columns block or it has no items.
        TabsView.Block columns = refFirst("columns");
        if (columns == null) return;
        List<TabsView.Block> cols = safe(columns.items);
        if (cols.isEmpty()) return;
        // For example, three columns give (1440-54)/3=462px each.
        float colW = (1440 - 27f * (cols.size() - 1)) / cols.size();
        float floor = 0f;
        for (TabsView.Block col : cols) {
            // Estimates each column's height as 37.5 plus the same per-block heights that the
            // drawing loop advances ty by, so the two must change together. Block types must not
            // be null here, since switching on a null String throws.
            float h = 37.5f;
            for (TabsView.Block block : safe(col.items))
                h += switch (block.type) {
                    case "section", "label" -> 49.5f;
                    case "rows", "list" -> safe(block.rows).size() * 40.5f;
                    case "pills", "glass", "motion", "color" -> 40.5f;
                    default -> 0f;
                };
            // The band spans the tallest column, so shorter columns get equally tall cards.
            floor = Math.max(floor, h);
        }
        Band band = Band.flat(y, y + floor);
        for (int i = 0; i < cols.size(); i++) {
            float cx = x + i * (colW + 27), h = band.bodyH(), ty = y + 20.25f;
            // rows are inset 8px less than the card padding on each side
            float rx = cx + 32.25f - 8, rw = colW - 64.5f + 16;
            try (var l = lift(g, -1, cx, y, colW, h, mx, my, true)) {
                refCard(g, cx, y, colW, h, false);
                for (TabsView.Block b : safe(cols.get(i).items))
                    switch (b.type) {
                        case "section", "label" -> {
                            refText(g, b.label, cx + 32.25f, ty + 12 + 4.5f, colW - 64.5f, 21, 0xFFF8F5EF, true);
                            ty += 49.5f;
                        }
                        case "rows", "list" -> {
                            for (TabsView.Row r : safe(b.rows)) {
                                refRow(g, r, rx, ty, rw, 40.5f, mx, my);
                                ty += 40.5f;
                            }
                        }
                        case "pills" -> {
                            refText(g, b.label, rx + 8, ty + 11.25f, rw * 0.4f, 18, 0xFFF8F5EF, true);
                            // The chips are right-aligned 8px inside the row, and the label is
                            // limited to 40% of its width.
                            chipsRight(g, safe(b.pills), rx + rw - 8, ty + 2.25f, 36, mx, my);
                            GoUi.rectRaw(g, rx + 6, ty + 40.5f - 1, rw - 12, 1, 0x0DFFFFFF);
                            ty += 40.5f;
                        }
                        case "glass" -> {
                            // The glass, color and motion rows fall back to fixed titles when the
                            // block's label is empty.
                            brightnessRow(g, nz(b.label).isEmpty() ? "\ubc1d\uae30" : b.label, rx, ty, rw, 40.5f);
                            ty += 40.5f;
                        }
                        case "color" -> {
                            themeRow(g, nz(b.label).isEmpty() ? "\ud14c\ub9c8" : b.label, rx, ty, rw, 40.5f, mx, my);
                            ty += 40.5f;
                        }
                        case "motion" -> {
                            motionRow(g, nz(b.label).isEmpty() ? "\uba54\ub274 \uc6c0\uc9c1\uc784" : b.label, rx, ty, rw, 40.5f, mx, my);
                            ty += 40.5f;
                        }
                        default -> { }
                    }
            }
        }
    }

    /** Theme row: title, the preset name (or hex color) with a chevron, a thumbnail or
     *  swatch, and a hairline under it. The whole row is hit -105. */
    void themeRow(GuiGraphics g, String title, float x, float y, float w, float h, double mx, double my) {
        // The lift and the hit share the fixed id -105. Items are placed right to left: chevron at
        // ax, the name ending 22px before it, then a 10px gap and a 24px thumbnail, so a 60px name
        // puts sx at ax-116.
        try (var l = lift(g, -105, x, y, w, h, mx, my, false, false)) {
            if (l.glow > 0.01f) GoUi.roundRaw(g, x, y, w, h, 12, faded(0x0CFFFFFF, l.glow));
            refText(g, title, x + 8, y + (h - 18) / 2f, 200, 18, 0xFFF8F5EF, true);
            Theme.Look look = Theme.preset();
            // Without a preset, the current colour's hex form is shown instead.
            String name = look != null ? look.name() : Theme.hex(Theme.color());
            float nw = ui.width(name, 15.5f, true);
            float ax = x + w - 8;
            ui.right(g, "\u203a", ax, y + (h - 18) / 2f, 18, 0xA6EEE4D9, true);
            ui.right(g, name, ax - 22, y + (h - 15.5f) / 2f, 15.5f, 0xA6EEE4D9, true);
            float sx = ax - 22 - nw - 10 - 24;
            // This scope covers only the thumbnail, swatch and ring, and is released before the
            // hairline is drawn.
            try (var ignored = Theme.direct()) {
                // The two-colour swatch is drawn only when no thumbnail was drawn.
                if (!ThemeArt.thumb(g, Theme.art(), sx, y + (h - 24) / 2f, 24, 24, 7.5f, false))
                    ThemeSheet.swatch(g, sx, y + (h - 24) / 2f, 24, 7.5f, Theme.a(), Theme.b());
                GoUi.ringRaw(g, sx, y + (h - 24) / 2f, 24, 24, 7.5f, 1, 0x45FFFFFF);
            }
            GoUi.rectRaw(g, x + 6, y + h - 1, w - 12, 1, 0x0DFFFFFF);
        }
        // Registered after the lift has closed, as in bagSettingRow.
        hit(-105, x, y, w, h, true);
    }
}
