/*
 * Draws the blocks of a Pokédex entry page: the entry's head, its model, titled panels, stat bars,
 * section tabs, paired values, key-value lines, the gender ratio, tags, the evolution chain, plain
 * rows, the move table and the sprite grid. Like the other block renderers each method takes a
 * block, a box and a paint flag and returns the height it needs; a positive h imposes that height,
 * and with draw false (or off screen) nothing is painted. Hit areas are registered after the lift
 * that drew them has closed, under the slot of the thing drawn.
 */
package local.irochionline.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** 도감 상세 블록 렌더링. */
final class RefDex {
    private static final int INK = RefBlocks.INK, MUTED = RefBlocks.MUTED, FAINT = RefBlocks.FAINT;
    private static final int TRACK = 0x23E6D1AB, HAIR = 0x0DFFFFFF, MALE = 0xFF7FB2F0, FEMALE = 0xFFF08FB2;
    private static final float MOVE_ROW = 52f, MOVE_HEAD = 36f, MOVE_COL = 84f;

    private RefDex() {
    }

    /** Entry head: picture, number above the bold name with its type badges, the genus under it, buttons on the right. */
    static float hero(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        float total = h > 0 ? h : 168f;
        if (!draw || !s.visible(y, total)) return total;
        s.refCard(g, x, y, w, total, false);
        float side = Math.min(120f, total - 32f), tx = x + 28f;
        if (blk.lead != null || blk.item > 0) {
            s.refPic(g, blk.lead != null ? blk.lead : new TabsView.Pic(blk.item, "", 1, blk.state, ""), tx, y + (total - side) / 2f, side);
            tx += side + 24f;
        }
        float right = x + w - 28f;
        List<TabsView.Pill> pills = TabbedScreen.safe(blk.pills);
        for (int i = pills.size() - 1; i >= 0; i--) {
            float pw = s.ui.width(pills.get(i).label(), 16f, false) + 40f;
            s.refPill(g, pills.get(i), right - pw, y + (total - 44f) / 2f, pw, 44f, mx, my);
            right -= pw + 12f;
        }
        float ty = y + (total - 110f) / 2f;
        s.refText(g, TabbedScreen.timed(blk.value, blk.until), tx, ty, right - tx, 15f, MUTED, false);
        String name = s.ui.fit(TabbedScreen.nz(blk.label), Math.max(0f, right - tx), 32f, true);
        s.ui.text(g, name, tx, ty + 22f, 32f, RefBlocks.color(blk.color, INK), true);
        // Type badges follow the name on its line and stop before the right edge.
        float bx = tx + s.ui.width(name, 32f, true) + 16f;
        for (TabsView.Badge t : TabbedScreen.safe(blk.badges)) bx = badge(s, g, t, bx, ty + 24f, right) + 8f;
        s.refText(g, TabbedScreen.timed(blk.sub, blk.until), tx, ty + 74f, right - tx, 16f, RefBlocks.color(blk.subColor, MUTED), false);
        if (!TabbedScreen.nz(blk.right).isEmpty()) s.ui.right(g, blk.right, x + w - 28f, y + 20f, 14f, FAINT, false);
        return total;
    }

    /** The species' model (value, else icon) on a card, anchored at the bottom, with an optional caption. */
    static float figure(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        float total = h > 0 ? h : blk.max > 0 ? blk.max : 280f;
        if (!draw || !s.visible(y, total)) return total;
        s.refCard(g, x, y, w, total, false);
        String species = TabbedScreen.nz(blk.value).isEmpty() ? blk.icon : blk.value;
        boolean caption = !TabbedScreen.nz(blk.label).isEmpty();
        s.pokemon(g, TabbedScreen.nz(species), x + 16f, y + 16f, w - 32f, total - 32f - (caption ? 30f : 0f), blk.state);
        if (caption) s.refCenter(g, blk.label, x + 16f, y + total - 38f, w - 32f, 15f, MUTED, false);
        return total;
    }

    /** A card titled by the label (and the right text) holding its items as a column. */
    static float panel(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        boolean head = !TabbedScreen.nz(blk.label).isEmpty();
        float top = head ? 66f : 28f;
        b.carded++;
        try {
            float inner = b.stack(g, TabbedScreen.safe(blk.items), x + 28f, y + top, w - 56f, mx, my, false);
            float total = Math.max(h, top + inner + 28f);
            if (!draw || !s.visible(y, total)) return total;
            s.refCard(g, x, y, w, total, false);
            if (head) {
                float rw = TabbedScreen.nz(blk.right).isEmpty() ? 0f : s.ui.width(blk.right, 15f, false) + 16f;
                s.refText(g, blk.label, x + 28f, y + 28f, w - 56f - rw, 22f, INK, true);
                if (rw > 0f) s.ui.right(g, blk.right, x + w - 28f, y + 33f, 15f, MUTED, false);
            }
            b.stack(g, TabbedScreen.safe(blk.items), x + 28f, y + top, w - 56f, total - top - 28f, mx, my, true);
            return total;
        } finally {
            b.carded--;
        }
    }

    /** Base stats: name, value and a bar filled to value / max (255 when unset) per stat, then an optional total line. */
    static float bars(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        List<TabsView.Stat> stats = TabbedScreen.safe(blk.stats);
        boolean sum = !TabbedScreen.nz(blk.label).isEmpty();
        float total = h > 0 ? h : stats.size() * 34f + (sum ? 38f : 0f);
        if (!draw || !s.visible(y, total)) return total;
        float max = blk.max > 0 ? blk.max : 255f, barX = x + 132f, barW = Math.max(0f, w - 132f - 64f);
        for (int i = 0; i < stats.size(); i++) {
            TabsView.Stat st = stats.get(i);
            float ry = y + i * 34f;
            s.refText(g, st.name(), x, ry + 8f, 120f, 15f, MUTED, false);
            s.ui.right(g, TabbedScreen.nz(st.value()), x + w, ry + 7f, 16f, INK, true);
            float fill = s.springs.to("dex:bar:" + i + ":" + st.name(), 0, TabbedScreen.clamp(number(st.value()) / max), Springs.FILL);
            GoUi.roundRaw(g, barX, ry + 13f, barW, 8f, 4f, TRACK);
            if (fill > 0f) GoUi.roundRaw(g, barX, ry + 13f, Math.max(8f, barW * fill), 8f, 4f, RefBlocks.color(st.color(), RefBlocks.GOLD));
        }
        if (sum) {
            float ry = y + stats.size() * 34f + 6f;
            GoUi.rectRaw(g, x, ry, w, 1f, HAIR);
            s.refText(g, blk.label, x, ry + 10f, 120f, 15f, MUTED, false);
            s.ui.right(g, TabbedScreen.nz(blk.value), x + w, ry + 9f, 16f, INK, true);
        }
        return total;
    }

    /** A segmented row of the pills in equal parts; the primary pill is the selected part and takes no press. */
    static float tabs(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        List<TabsView.Pill> pills = TabbedScreen.safe(blk.pills);
        float total = h > 0 ? h : pills.isEmpty() ? 0f : 48f;
        if (!draw || pills.isEmpty() || !s.visible(y, total)) return total;
        float th = Math.min(48f, total), cw = (w - 8f) / pills.size();
        GoUi.roundRaw(g, x, y, w, th, th / 2f, 0x15EFE2CB);
        GoUi.ringRaw(g, x, y, w, th, th / 2f, 1f, 0x1BFFFFFF);
        for (int i = 0; i < pills.size(); i++) {
            TabsView.Pill p = pills.get(i);
            float px = x + 4f + i * cw;
            boolean live = !p.primary() && p.enabled() && p.slot() >= 0;
            try (var lift = s.lift(g, live ? p.slot() : -1, px, y + 4f, cw, th - 8f, mx, my, false)) {
                if (p.primary()) TabbedScreen.bubble(g, px, y + 4f, cw, th - 8f, 0xFF5C302A, 1f, 1f);
                else if (lift.glow > .01f) GoUi.roundRaw(g, px, y + 4f, cw, th - 8f, (th - 8f) / 2f, TabbedScreen.faded(0x1AFFFFFF, lift.glow));
                s.refCenter(g, p.label(), px + 8f, y + (th - 16f) / 2f, cw - 16f, 16f, p.primary() ? 0xFFFFD5A0 : p.enabled() ? INK : FAINT, p.primary());
            }
            if (live) s.hit(p.slot(), px, y + 4f, cw, th - 8f, true);
        }
        return total;
    }

    /** Stats side by side in equal cells split by hairlines: the name small above, the value large under it. */
    static float pair(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        List<TabsView.Stat> stats = TabbedScreen.safe(blk.stats);
        float total = h > 0 ? h : stats.isEmpty() ? 0f : 60f;
        if (!draw || stats.isEmpty() || !s.visible(y, total)) return total;
        float cw = w / stats.size(), ty = y + (total - 50f) / 2f;
        for (int i = 0; i < stats.size(); i++) {
            TabsView.Stat st = stats.get(i);
            float cx = x + i * cw;
            if (i > 0) GoUi.rectRaw(g, cx, y + 8f, 1f, total - 16f, HAIR);
            s.refCenter(g, st.name(), cx + 8f, ty, cw - 16f, 14f, MUTED, false);
            s.refCenter(g, st.value(), cx + 8f, ty + 24f, cw - 16f, 22f, RefBlocks.color(st.color(), INK), true);
        }
        return total;
    }

    /** Key-value lines: the name on the left, the value on the right, a hairline between lines. */
    static float kv(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        List<TabsView.Stat> stats = TabbedScreen.safe(blk.stats);
        float total = h > 0 ? h : stats.size() * 40f;
        if (!draw || !s.visible(y, total)) return total;
        for (int i = 0; i < stats.size(); i++) {
            TabsView.Stat st = stats.get(i);
            float ry = y + i * 40f;
            if (i > 0) GoUi.rectRaw(g, x, ry, w, 1f, HAIR);
            String value = s.ui.fit(TabbedScreen.nz(st.value()), w * .6f, 16f, false);
            s.ui.right(g, value, x + w, ry + 12f, 16f, RefBlocks.color(st.color(), INK), false);
            s.refText(g, st.name(), x, ry + 12f, w - s.ui.width(value, 16f, false) - 16f, 15f, MUTED, false);
        }
        return total;
    }

    /** Gender ratio: the label, then a bar split at bar (the male share) with both shares under it; a negative bar shows the value text alone. */
    static float ratio(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        float total = h > 0 ? h : 74f;
        if (!draw || !s.visible(y, total)) return total;
        s.refText(g, blk.label, x, y, w, 15f, MUTED, false);
        if (blk.bar < 0f) {
            s.refText(g, TabbedScreen.nz(blk.value).isEmpty() ? "성별 없음" : blk.value, x, y + 30f, w, 16f, INK, false);
            return total;
        }
        float male = TabbedScreen.clamp(blk.bar), split = x + w * male;
        GoUi.roundRaw(g, x, y + 28f, w, 10f, 5f, TRACK);
        if (male > 0f) GoUi.roundRaw(g, x, y + 28f, Math.max(10f, split - x), 10f, 5f, MALE);
        if (male < 1f) GoUi.roundRaw(g, Math.min(split, x + w - 10f), y + 28f, Math.max(10f, x + w - split), 10f, 5f, FEMALE);
        s.ui.text(g, "♂ " + percent(male), x, y + 48f, 15f, MALE, false);
        s.ui.right(g, "♀ " + percent(1f - male), x + w, y + 48f, 15f, FEMALE, false);
        return total;
    }

    /** Badges as chips that wrap onto new rows. */
    static float tags(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        List<TabsView.Badge> badges = TabbedScreen.safe(blk.badges);
        float bx = x, by = y;
        for (TabsView.Badge t : badges) {
            float bw = Math.min(w, s.ui.width(t.name(), 14f, false) + 28f);
            if (bx > x && bx + bw > x + w) { bx = x; by += 38f; }
            bx += bw + 8f;
        }
        float total = h > 0 ? h : badges.isEmpty() ? 0f : by - y + 30f;
        if (!draw || !s.visible(y, total)) return total;
        bx = x; by = y;
        for (TabsView.Badge t : badges) {
            float bw = Math.min(w, s.ui.width(t.name(), 14f, false) + 28f);
            if (bx > x && bx + bw > x + w) { bx = x; by += 38f; }
            bx = badge(s, g, t, bx, by, x + w) + 8f;
        }
        return total;
    }

    /** Evolution chain: the stages in a row with arrows between them, each arrow captioned by the next stage's condition (sub). */
    static float evo(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        List<TabsView.Node> nodes = TabbedScreen.safe(blk.nodes);
        float total = h > 0 ? h : nodes.isEmpty() ? 0f : 150f;
        if (!draw || nodes.isEmpty() || !s.visible(y, total)) return total;
        float arrow = nodes.size() > 1 ? Math.max(0f, Math.min(150f, (w - nodes.size() * 120f) / (nodes.size() - 1))) : 0f;
        float cell = Math.min(120f, (w - arrow * (nodes.size() - 1)) / nodes.size());
        float cx = x + (w - cell * nodes.size() - arrow * (nodes.size() - 1)) / 2f, top = y + (total - 140f) / 2f;
        for (int i = 0; i < nodes.size(); i++) {
            TabsView.Node n = nodes.get(i);
            if (i > 0) {
                float ax = cx - arrow;
                s.refCenter(g, "→", ax, top + 36f, arrow, 22f, MUTED, false);
                s.refCenter(g, n.sub(), ax + 4f, top + 66f, Math.max(0f, arrow - 8f), 13f, FAINT, false);
            }
            int slot = TabbedScreen.enc(n.slot(), n.variant());
            boolean here = "current".equals(n.state()) || "target".equals(n.state());
            try (var lift = s.lift(g, slot, cx, top, cell, 140f, mx, my, false)) {
                float d = Math.min(96f, cell), dx = cx + (cell - d) / 2f;
                GoUi.roundRaw(g, dx, top, d, d, d / 2f, TabbedScreen.blend(0x23221A13, 0x30E6D4B2, lift.glow));
                GoUi.ringRaw(g, dx, top, d, d, d / 2f, here ? 2f : 1f, here ? RefBlocks.GOLD : 0x1BFFFFFF);
                s.refPic(g, n.pic(), dx + d * .15f, top + d * .15f, d * .7f);
                s.refCenter(g, n.label(), cx, top + d + 14f, cell, 15f, here ? INK : MUTED, here);
            }
            if (slot != -1) s.hit(slot, cx, top, cell, 140f, true);
            b.tip(n.tip(), mx, my, cx, top, cell, 140f);
            cx += cell + arrow;
        }
        return total;
    }

    /** Plain dex rows (abilities, locations…), 56 high each, split by hairlines. */
    static float rows(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        List<TabsView.Row> rows = TabbedScreen.safe(blk.rows);
        float total = h > 0 ? h : rows.size() * 56f;
        if (!draw || !s.visible(y, total)) return total;
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) GoUi.rectRaw(g, x + 8f, y + i * 56f, w - 16f, 1f, HAIR);
            s.refRow(g, rows.get(i), x, y + i * 56f, w, 56f, mx, my);
        }
        return total;
    }

    /**
     * Move table: an optional header of the bands, then per row the tag (level or machine), the name with
     * its type badge and description, and the spans as right-hand columns; a row with a slot is pressable.
     */
    static float moves(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s;
        List<TabsView.Row> rows = TabbedScreen.safe(blk.rows);
        List<String> head = TabbedScreen.safe(blk.bands);
        float top = head.isEmpty() ? 0f : MOVE_HEAD;
        float total = Math.max(h, top + (rows.isEmpty() ? 60f : rows.size() * MOVE_ROW));
        if (!draw || !s.visible(y, total)) return total;
        int cols = head.size() > 2 ? head.size() - 2 : 0;
        for (TabsView.Row r : rows) cols = Math.max(cols, TabbedScreen.safe(r.spans()).size());
        float colX = x + w - cols * MOVE_COL;
        if (!head.isEmpty()) {
            s.refText(g, head.get(0), x + 12f, y + 10f, 64f, 14f, FAINT, false);
            if (head.size() > 1) s.refText(g, head.get(1), x + 88f, y + 10f, colX - x - 100f, 14f, FAINT, false);
            for (int i = 2; i < head.size(); i++) s.refCenter(g, head.get(i), colX + (i - 2) * MOVE_COL, y + 10f, MOVE_COL, 14f, FAINT, false);
            GoUi.rectRaw(g, x, y + MOVE_HEAD - 1f, w, 1f, HAIR);
        }
        if (rows.isEmpty()) s.refCenter(g, TabbedScreen.nz(blk.label).isEmpty() ? "기술이 없습니다." : blk.label, x, y + top + 22f, w, 15f, MUTED, false);
        for (int i = 0; i < rows.size(); i++) {
            TabsView.Row r = rows.get(i);
            float ry = y + top + i * MOVE_ROW;
            if (!s.visible(ry, MOVE_ROW)) continue;
            boolean live = r.slot() >= 0 && r.enabled();
            try (var lift = s.lift(g, live ? r.slot() : -1, x, ry, w, MOVE_ROW, mx, my, false, false)) {
                if (lift.glow > .01f) GoUi.roundRaw(g, x, ry + 2f, w, MOVE_ROW - 4f, 12f, TabbedScreen.faded(0x1AFFFFFF, lift.glow));
                s.refText(g, r.tag(), x + 12f, ry + 17f, 64f, 15f, MUTED, false);
                float nx = x + 88f, nameW = colX - nx - 12f;
                boolean desc = !TabbedScreen.nz(r.desc()).isEmpty();
                float ny = desc ? ry + 7f : ry + 16f;
                String name = s.ui.fit(TabbedScreen.nz(r.name()), Math.max(0f, nameW - 90f), 17f, false);
                s.ui.text(g, name, nx, ny, 17f, INK, false);
                if (!TabbedScreen.nz(r.badge()).isEmpty())
                    badge(s, g, new TabsView.Badge(r.badge(), r.valueColor(), ""), nx + s.ui.width(name, 17f, false) + 10f, ny - 4f, colX - 12f);
                if (desc) s.refText(g, r.desc(), nx, ry + 31f, nameW, 13f, FAINT, false);
                List<TabsView.Span> spans = TabbedScreen.safe(r.spans());
                for (int c = 0; c < spans.size(); c++)
                    s.refCenter(g, spans.get(c).text(), colX + c * MOVE_COL, ry + 17f, MOVE_COL, 15f, RefBlocks.color(spans.get(c).color(), INK), spans.get(c).bold());
            }
            if (i > 0) GoUi.rectRaw(g, x + 8f, ry, w - 16f, 1f, HAIR);
            if (live) s.hitClipped(r.slot(), x, ry, w, MOVE_ROW, true);
            s.rowTips(r, x, ry, w, MOVE_ROW, mx, my);
        }
        return total;
    }

    /** Sprite cards on the shared dex grid: seven to a row, 142 apart. */
    static float sprites(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my, boolean draw) {
        int n = TabbedScreen.safe(blk.nodes).size();
        float total = Math.max(h, n == 0 ? 0f : (n + 6) / 7 * 142f - 12f);
        if (draw && n > 0 && b.s.visible(y, total)) b.s.dexGrid(g, blk, x, y, w, mx, my);
        return total;
    }

    /** The move table scrolled inside a fixed box of height h, the rows inset 24 on each side. */
    static void movesScrolled(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float w, float h, double mx, double my) {
        float inner = moves(b, g, blk, x + 24f, y, w - 48f, 0f, mx, my, false);
        b.scrolled(g, x + 24f, y, w - 48f, h, inner, mx, my, top -> moves(b, g, blk, x + 24f, top, w - 48f, 0f, mx, my, true));
    }

    /** One tinted chip for a badge at (x, y), 30 high; returns its right edge, or x when it would pass limit. */
    private static float badge(TabbedScreen s, GuiGraphics g, TabsView.Badge t, float x, float y, float limit) {
        float bw = s.ui.width(t.name(), 14f, false) + 28f;
        if (x + bw > limit + .5f) return x;
        int tint = RefBlocks.color(t.color(), 0xFF6C6256);
        GoUi.roundRaw(g, x, y, bw, 30f, 15f, TabbedScreen.faded(tint, "off".equals(t.state()) ? .25f : .55f));
        GoUi.ringRaw(g, x, y, bw, 30f, 15f, 1f, 0x1BFFFFFF);
        s.refCenter(g, t.name(), x + 6f, y + 7f, bw - 12f, 14f, INK, false);
        return x + bw;
    }

    /** The number in a stat value such as "120" or "1,250"; 0 when there is none. */
    private static float number(String value) {
        String digits = TabbedScreen.nz(value).replaceAll("[^0-9.]", "");
        try { return digits.isEmpty() ? 0f : Float.parseFloat(digits); } catch (NumberFormatException e) { return 0f; }
    }

    private static String percent(float share) {
        float p = share * 100f;
        return (p == Math.round(p) ? String.valueOf(Math.round(p)) : String.format(java.util.Locale.ROOT, "%.1f", p)) + "%";
    }
}
