/*
 * Lays out and paints the individual block types of a tabbed screen. Each static renderer takes a
 * block, a box and a paint flag, and returns the height the block needs. A positive h imposes that
 * height; zero or less asks for the natural height. Containers call a renderer once with paint
 * false to measure it, then again with paint true at a fixed height so their cells line up.
 * Off-screen boxes skip painting but still report their height. The `cells` counter and the wrap
 * cache are static and unsynchronized, so every call must come from one thread.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;

final class RefBasic {
    static final float ACT2 = 56f;
    /**
     * Natural height of a stepper block when no height is imposed.
     */
    static final float STEPPER = 84f;
    /**
     * Natural height of a slider block when no height is imposed.
     */
    static final float SLIDER = 47f;
    /**
     * Upper bound on the width of a text block. It applies only when the block is measured at
     * natural height outside cells, dialogs, nested and carded layouts.
     */
    static final float MEASURE = 960f;
    /**
     * Extra top space that label and section blocks get when they follow an untyped or text block
     * at top level; see lead.
     */
    static final float LEAD = 12f;
    // Depth of column/grid cells currently being laid out.
    private static int cells;

    private RefBasic() {
    }

    /**
     * Renders a label with an optional right-aligned value. With no imposed height and a style
     * other than "note", the block becomes a row: lead space plus 42, a size-22 label, an optional
     * lead picture and an optional sub line. A note is 28 high and has no lead. With an imposed
     * height, the size-15 label is centred vertically in h. Example: a row right after a text
     * block gets lead 12, so it returns 12 + 42 = 54.
     */
    static float label(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        TabbedScreen s = rb.s;
        String label = TabbedScreen.timed(b.label, b.until);
        String value = TabbedScreen.timed(b.right, b.until);
        // When both strings are empty after timing, the block is only an imposed height or an
        // 8-unit spacer, and nothing is painted.
        if (label.isEmpty() && value.isEmpty()) return h > 0 ? h : 8f;
        boolean note = "note".equals(b.style);
        boolean row = h <= 0 && !note;
        float lead = row ? lead(rb, b) : 0f;
        float out = h > 0 ? h : lead + (note ? 28 : 42);
        // In the measuring pass, or when off screen, the height is still returned so that the
        // caller's layout stays the same in both passes.
        if (!paint || !s.visible(y, out)) return out;
        float ty = !row && !note ? y + (h - 15) / 2f : y + lead;
        float right = x + w;
        if (!value.isEmpty()) {
            // The value is capped at 60% of the width. The label's right edge then moves left by
            // the value's width plus a 16 gap, so the label is fitted into what remains.
            String text = s.ui.fit(value, w * 0.6f, 15, false);
            // In row mode the value is moved 5 units down so it sits level with the larger size-22
            // label.
            s.ui.right(g, text, right, row ? ty + 5 : ty, 15, 0xa6eee4d9, false);
            right -= s.ui.width(text, 15, false) + 16;
        }
        // The lead picture is drawn only in row mode. It is 48 wide, and the label starts 60
        // further right to leave a 12 gap.
        if (row && b.lead != null) {
            s.refPic(g, b.lead, x, ty - 2, 48);
            x += 60;
        }
        s.refText(g, label, x, ty, right - x, row ? 22 : 15, row ? 0xfff8f5ef : 0xa6eee4d9, row);
        if (row && !TabbedScreen.nz(b.sub).isEmpty()) {
            s.refText(g, b.sub, x, ty + 30, right - x, 15, 0xa6eee4d9, false);
        }
        return out;
    }

    /**
     * Renders a section header: a bold label with an optional sub value beside it. On the right
     * sits a row of pills, a single slotted button made from the right text, or plain right text.
     * "pinned" means there are neither pills nor a slotted button. A pinned header has a 22-unit
     * body and a 20 bottom margin; otherwise the body is 38 and the margin 14. Example: an
     * unpinned header after a text block measures 12 + 38 + 14 = 64.
     */
    static float section(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        TabbedScreen s = rb.s;
        GoUi ui = s.ui;
        List<TabsView.Pill> pills = TabbedScreen.safe(b.pills);
        String label = TabbedScreen.timed(b.label, b.until);
        String sub = TabbedScreen.timed(b.value, b.until);
        String meta = TabbedScreen.timed(b.right, b.until);
        // The right text becomes a clickable button only when there are no pills and rightSlot is
        // zero or more.
        boolean slotted = pills.isEmpty() && !meta.isEmpty() && b.rightSlot >= 0;
        boolean pinned = !slotted && pills.isEmpty();
        if (label.isEmpty() && sub.isEmpty() && meta.isEmpty() && pinned) return h > 0 ? h : 8f;
        float lead = h > 0 ? 0f : lead(rb, b);
        float body = h > 0 ? h : pinned ? 22f : 38f;
        float out = h > 0 ? h : lead + body + (pinned ? 20 : 14);
        if (!paint || !s.visible(y, out)) return out;
        float top = y + lead;
        // Pills are at most 38 high and are centred vertically in the body.
        float pillH = Math.min(38f, body);
        float labelY = top + (body - 22) / 2f;
        float limit = x + w;
        if (!pills.isEmpty()) {
            // Pills are placed from right to left, so the last one sits at the right edge. Each
            // pill moves `limit` left by its width plus an 8 gap.
            for (int i = pills.size() - 1; i >= 0; i--) {
                TabsView.Pill p = pills.get(i);
                // A pill is its name width plus 32 of padding, but at least 112 wide if primary or
                // 72 otherwise.
                float width = Math.max(ui.width(name(s, p), 16, false) + 32, p.primary() ? 112 : 72);
                float px = limit - width;
                pill(rb, g, p, px, top + (body - pillH) / 2f, width, pillH, mx, my);
                limit = px - 8;
            }
        } else if (slotted) {
            String text = meta + " ›";
            float width = ui.width(text, 16, false) + 32;
            float px = limit - width;
            s.refButton(g, text, b.rightSlot, px, top + (body - pillH) / 2f, width, pillH, false, true, mx, my);
            limit = px - 8;
        } else if (!meta.isEmpty()) {
            String text = ui.fit(meta, w * 0.6f, 15, false);
            ui.right(g, text, limit, labelY + 5, 15, 0xa6eee4d9, false);
            limit -= ui.width(text, 15, false) + 8;
        }
        // If anything was placed on the right, an extra 8 units separate it from the label.
        if (limit < x + w) limit -= 8;
        // The label width is clamped so it is never negative, which keeps valueX from moving left
        // of x when the right side fills the row.
        float labelWidth = Math.min(ui.width(label, 22, true), Math.max(0, limit - x));
        // The sub value starts 16 past the label, or exactly at x when the label has no width.
        float valueX = x + labelWidth + (labelWidth > 0 ? 16 : 0);
        s.refText(g, label, x, labelY, limit - x, 22, 0xfff8f5ef, true);
        if (!sub.isEmpty()) {
            s.refText(g, sub, valueX, labelY + 5, limit - valueX, 15, RefBlocks.color(b.color, 0xa6eee4d9), false);
        }
        return out;
    }

    /**
     * Renders a wrapped paragraph of the block's value, or of its label when the value is empty.
     * Natural height is 16 for the first line plus 24 for each further line, up to 40 lines. Under
     * an imposed height it shows only the lines that fit, and ends the last shown line with an
     * ellipsis if lines were cut. Example: h = 70 allows (70 − 16) / 24 + 1 = 3 lines.
     */
    static float text(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        // Only top-level paragraphs measured at natural height are capped at MEASURE. Inside
        // cells, dialogs, nested or carded layouts the full width is used.
        if (h <= 0 && cells == 0 && !rb.dialog && !rb.nested() && rb.carded == 0) {
            w = Math.min(w, MEASURE);
        }
        TabbedScreen s = rb.s;
        String value = TabbedScreen.timed(TabbedScreen.nz(b.value).isEmpty() ? b.label : b.value, b.until);
        List<String> lines = wrap(s.ui, value, w);
        // At least one line is always counted, even for empty text, so the natural height is never
        // below 16.
        int shown = Math.max(1, Math.min(40, lines.size()));
        if (h > 0) shown = Math.max(1, Math.min(shown, (int) ((h - 16) / 24) + 1));
        float natural = 16 + (shown - 1) * 24;
        float out = h > 0 ? h : natural;
        if (!paint || !s.visible(y, out)) return out;
        // Spare imposed height centres the text, but nudge limits the offset to 4 units.
        float start = y + nudge(h, natural);
        int color = RefBlocks.color(b.color, 0xfff8f5ef);
        for (int i = 0; i < shown && i < lines.size(); i++) {
            // The ellipsis is appended and the whole line is fitted to the width again, so the
            // mark is not pushed past the edge.
            String line = i == shown - 1 && lines.size() > shown
                    ? s.ui.fit(lines.get(i) + "…", w, 16, false)
                    : lines.get(i);
            s.ui.text(g, line, x, start + i * 24, 16, color, false);
        }
        return out;
    }

    static float spans(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        TabbedScreen s = rb.s;
        List<TabsView.Span> spans = TabbedScreen.safe(b.spans);
        int lines = 1;
        float used = 0;
        for (TabsView.Span span : spans) {
            float gap = s.ui.width(TabbedScreen.nz(span.text()), 16, span.bold());
            // A break needs used > 0, so an overlong first span never produces an empty line.
            if (used > 0 && used + gap > w) {
                lines++;
                used = 0;
                gap = s.ui.width(TabbedScreen.nz(span.text()).stripLeading(), 16, span.bold());
            }
            used += gap;
        }
        float natural = 16 + (lines - 1) * 24;
        float out = h > 0 ? h : natural;
        if (!paint || !s.visible(y, out)) return out;
        float ly = y + nudge(h, natural);
        float lx = 0;
        for (TabsView.Span span : spans) {
            String text = TabbedScreen.nz(span.text());
            float gap = s.ui.width(text, 16, span.bold());
            if (lx > 0 && lx + gap > w) {
                ly += 24;
                lx = 0;
                // Leading whitespace is dropped at the start of a wrapped line, and the span's
                // width is measured again for the advance.
                text = text.stripLeading();
                gap = s.ui.width(text, 16, span.bold());
            }
            s.ui.text(
                    g,
                    text,
                    x + lx,
                    ly,
                    16,
                    RefBlocks.color(span.color(), 0xfff8f5ef),
                    span.bold());
            lx += gap;
        }
        return out;
    }

    /**
     * When the block has a deadline (until > 0), replaces "{t}" in pill labels with the remaining
     * whole seconds plus a fixed suffix. A primary pill also gets the block's sub appended.
     * Without a deadline the list is returned unchanged. For countdown pills, `widths` records the
     * widest of the current text and of each doubled digit, so the pill width stays steady while
     * the seconds tick.
     */
    private static List<TabsView.Pill> counted(
            TabbedScreen s,
            TabsView.Block b,
            List<TabsView.Pill> pills,
            Map<TabsView.Pill, Float> widths
    ) {
        if (b.until <= 0 || pills.isEmpty()) return pills;
        // Adding 999 before the integer division rounds up, and a passed deadline is clamped to 0.
        // Example: 2500 ms left gives (2500 + 999) / 1000 = 3.
        String remain = Math.max(0L, (b.until - TabsView.clock() + 999) / 1000) + "초";
        List<TabsView.Pill> out = new ArrayList<>(pills.size());
        boolean menu = pills.stream().anyMatch(TabsView.Pill::chip);
        for (TabsView.Pill p : pills) {
            String label = TabbedScreen.nz(p.label()) + (p.primary() && !TabbedScreen.nz(b.sub).isEmpty() ? b.sub : "");
            if (!label.contains("{t}")) {
                // A pill whose label did not change keeps its original instance; otherwise a copy
                // with the new label is used.
                out.add(label.equals(p.label()) ? p : relabel(p, label));
            } else {
                TabsView.Pill a = relabel(p, label.replace("{t}", remain));
                // Widths are measured with no cap here, so wd can apply the caller's cap later.
                float width = pillW(s, a, menu, Float.MAX_VALUE);
                for (char c = '0'; c <= '9'; c++) {
                    width = Math.max(width, pillW(s, relabel(p, label.replace("{t}", "" + c + c + "초")), menu, Float.MAX_VALUE));
                }
                // The width is keyed by this exact new instance, which is the one pills later
                // looks up through its identity map.
                widths.put(a, width);
                out.add(a);
            }
        }
        return out;
    }

    /**
     * Builds a new Pill with the given label and every other component taken from p.
     */
    private static TabsView.Pill relabel(TabsView.Pill p, String label) {
        return new TabsView.Pill(
                label,
                p.slot(),
                p.primary(),
                p.enabled(),
                p.chip(),
                p.danger(),
                p.url(),
                p.sub(),
                p.travel(),
                p.badge(),
                p.icon()
        );
    }

    /**
     * Returns the steady countdown width recorded by counted, capped at w, when one exists;
     * otherwise it falls back to pillW.
     */
    private static float wd(Map<TabsView.Pill, Float> widths, TabbedScreen s, TabsView.Pill p, boolean menu, float w) {
        Float prewidth = widths.get(p);
        return prewidth != null ? Math.min(w, prewidth) : pillW(s, p, menu, w);
    }

    /**
     * Lays out a block's pills in one of three ways. If state starts with "stock-" and every pill
     * fits on one line, they become a single toggle. If the pills look like back, middle, next,
     * they become a centred pager. Otherwise they wrap into rows of pills and chips. An optional
     * label column on the left narrows the area first. Rows are filled greedily. A lone last pill
     * may then pull the previous row's last pill down, so it does not sit alone. Example: two rows
     * of plain pills measure 2 × (44 + 10) − 10 = 98.
     */
    static float pills(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        TabbedScreen s = rb.s;
        GoUi ui = s.ui;
        // An identity map, so lookups match only the exact pill instances that counted created,
        // not copies that happen to be equal.
        IdentityHashMap<TabsView.Pill, Float> widths = new IdentityHashMap<>();
        List<TabsView.Pill> pills = counted(s, b, TabbedScreen.safe(b.pills), widths);
        // With no pills the block has zero natural height.
        if (pills.isEmpty()) return h > 0 ? h : 0;
        if (RefBlocks.labeled(b)) {
            // The label column is at least the shared labelCol, so the labels of stacked labeled
            // blocks line up.
            float labelWidth = Math.max(rb.labelWidth(b), rb.labelCol);
            if (paint && s.visible(y, 44)) s.refText(g, b.label, x, y + 14, labelWidth, 16, 0xa6eee4d9, false);
            x += labelWidth;
            w -= labelWidth;
        }
        if (TabbedScreen.nz(b.state).startsWith("stock-")) {
            // The toggle width is 6 plus each label's width and 32 of padding. If that exceeds the
            // area, layout falls through to the pager and row cases.
            float width = 6;
            for (TabsView.Pill p : pills) width += ui.width(p.label(), 16, false) + 32;
            if (width <= w) {
                float out = h > 0 ? h : 44;
                // A compact block right-aligns the toggle.
                if (paint && s.visible(y, out)) s.refToggle(g, "", pills, b.compact ? x + w - width : x, y,
                        mx, my);
                return out;
            }
        }
        if (pagerLike(pills)) {
            float out = h > 0 ? h : 44;
            if (paint && s.visible(y, out)) s.pagerCenter(g, b, x + w / 2f, y, mx, my);
            return out;
        }
        boolean chips = pills.stream().anyMatch(TabsView.Pill::chip);
        // If any pill has a sub line, every row is 56 high, and 44-high pills are centred within
        // it.
        boolean twoLine = pills.stream().anyMatch(RefBasic::twoLine);
        float height = twoLine ? 56 : 44;
        float gap = chips ? 8 : 10;
        List<List<TabsView.Pill>> rows = new ArrayList<>();
        List<TabsView.Pill> row = new ArrayList<>();
        float rowWidth = 0;
        for (TabsView.Pill p : pills) {
            // When any chip is present, all widths are measured in menu mode: text plus 34, with
            // no minimum.
            float width = wd(widths, s, p, chips, w);
            // A half-unit tolerance absorbs float rounding, so a pill that fits exactly stays on
            // the current row.
            if (!row.isEmpty() && rowWidth + width > w + 0.5f) {
                rows.add(row);
                row = new ArrayList<>();
                rowWidth = 0;
            }
            row.add(p);
            rowWidth += width + gap;
        }
        rows.add(row);
        if (!chips && rows.size() > 1) {
            List<TabsView.Pill> last = rows.get(rows.size() - 1);
            List<TabsView.Pill> prev = rows.get(rows.size() - 2);
            // The move happens only when the previous row has three or more pills, so that row
            // keeps at least two, and only when the moved pair fits on one row.
            if (last.size() == 1 && prev.size() > 2
                    && wd(widths, s, prev.get(prev.size() - 1), chips, w)
                    + gap + wd(widths, s, last.get(0), chips, w)
                    <= w + 0.5f) {
                last.add(0, prev.remove(prev.size() - 1));
            }
        }
        float natural = rows.size() * (height + gap) - gap;
        float out = h > 0 ? h : natural;
        // Visibility is checked against the larger of the imposed and natural heights, because
        // rows can extend past an imposed height.
        if (!paint || !s.visible(y, Math.max(out, natural))) return out;
        float ry = y;
        for (List<TabsView.Pill> current : rows) {
            // Starting at −gap leaves one gap fewer than pills in the total. That total is used to
            // right-align rows in compact mode.
            float width = -gap;
            for (TabsView.Pill p : current) width += wd(widths, s, p, chips, w) + gap;
            float px = b.compact ? x + w - width : x;
            for (TabsView.Pill p : current) {
                float pillWidth = wd(widths, s, p, chips, w);
                float pillHeight = twoLine(p) ? 56 : 44;
                if (p.chip()) {
                    chip(rb, g, p, px, ry + (height - pillHeight) / 2f, pillWidth, mx, my);
                } else {
                    pill(rb, g, p, px, ry + (height - pillHeight) / 2f, pillWidth, pillHeight, mx, my);
                }
                px += pillWidth + gap;
            }
            ry += height + gap;
        }
        return out;
    }

    /**
     * Lays out text fields in a grid of up to b.cols columns, filled row by row. Every row uses
     * the same stride: a 44-high field plus a 12 gap, plus 22 for labels if any field has a label.
     * Example: 5 labeled fields in 2 columns give 3 rows, stride 78, natural height 3 × 78 − 12 =
     * 222.
     */
    static float input(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        TabbedScreen s = rb.s;
        List<TabsView.Field> fields = TabbedScreen.safe(b.fields);
        if (fields.isEmpty()) return h > 0 ? h : 0;
        // Columns are clamped between 1 and the field count, so a zero or negative cols gives a
        // single column.
        int cols = Math.max(1, Math.min(b.cols, fields.size()));
        int rows = (fields.size() + cols - 1) / cols;
        boolean labeled = fields.stream().anyMatch(f -> !TabbedScreen.nz(f.label()).isEmpty());
        float gap = 16;
        float cell = (w - gap * (cols - 1)) / cols;
        float labelHeight = labeled ? 22 : 0;
        float stride = labelHeight + 44 + 12;
        float natural = rows * stride - 12;
        float out = h > 0 ? h : natural;
        if (!paint || !s.visible(y, Math.max(out, natural))) return out;
        for (int i = 0; i < fields.size(); i++) {
            TabsView.Field f = fields.get(i);
            float cx = x + i % cols * (cell + gap);
            float cy = y + i / cols * stride;
            // Each off-screen cell is skipped on its own, while the whole block still reports its
            // full height.
            if (!s.visible(cy, labelHeight + 44)) continue;
            if (!TabbedScreen.nz(f.label()).isEmpty()) {
                // rule may append the field's hint in parentheses.
                s.refText(g, f.label() + rule(s, f), cx, cy, cell, 15, 0xa6eee4d9, false);
            }
            s.refField(g, f, cx, cy + labelHeight, cell, 44, mx, my);
        }
        return out;
    }

    /**
     * Draws a card with a label on the left and, from right to left, "+10" (wide only), "+", the
     * value box, "−" and "−10" (wide only). Buttons pass TabbedScreen.enc(slot, i) with i = 0 for
     * +, 1 for −, 2 for +10 and 3 for −10; when the block is not live they get −1. With key > 0
     * the value is an editable field whose box and hit area are registered; otherwise it is
     * centred text.
     */
    static float stepper(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        TabbedScreen s = rb.s;
        GoUi ui = s.ui;
        float out = h > 0 ? h : STEPPER;
        if (!paint || !s.visible(y, out)) return out;
        String label = TabbedScreen.nz(b.label)
                + (TabbedScreen.nz(b.unit).isBlank() ? "" : " · " + b.unit);
        String note = TabbedScreen.nz(b.sub).strip();
        float margin = 24;
        float inner = w - margin * 2;
        float y0 = y + (out - 44) / 2f;
        boolean live = b.enabled && b.slot >= 0;
        // Wide mode needs cols of 2 or more and at least 300 units of inner width.
        boolean wide = b.cols >= 2 && inner >= 300;
        // Each side's button group takes 114 in wide mode (54 + 8 + 44 + 8) and 52 otherwise (44 +
        // 8). What is left can hold the field.
        float controls = inner - (wide ? 114 : 52) * 2;
        // The field is 96 to 200 wide. It shrinks to leave room for the label, counted at up to
        // 32% of w, but is never wider than `controls`. The outer max keeps it at least 40 wide.
        float fieldWidth = Math.max(40, Math.min(controls,
                Math.max(96f, Math.min(200f, controls - 16 - Math.min(ui.width(label, 19, false), w * 0.32f)))));
        float cursor = x + w - margin;
        s.refCard(g, x, y, w, out, false);
        if (wide) {
            cursor -= 54;
            s.refButton(g, "+10", live ? TabbedScreen.enc(b.slot, 2) : -1, cursor, y0, 54, 44, false, live, mx,
                    my);
            cursor -= 8;
        }
        cursor -= 44;
        s.refButton(g, "+", live ? TabbedScreen.enc(b.slot, 0) : -1, cursor, y0, 44, 44, false, live, mx, my);
        cursor -= 8 + fieldWidth;
        // A note starting with "+" gets one colour; every other note gets the other.
        int color = note.startsWith("+") ? 0xff8fcb9b : 0xfff2a7a7;
        if (b.key > 0) {
            UiTextField field = s.inputs.get(b.key);
            boolean focused = field != null && s.activeKey == b.key;
            // The ring's glow is animated toward 1 while this field has focus and toward 0
            // otherwise.
            float spring = s.springs.to("field:" + b.key, focused ? 1f : 0f, Springs.GLOW);
            GoUi.roundRaw(g, cursor, y0, fieldWidth, 44, 22, 0x25292219);
            GoUi.ringRaw(
                    g,
                    cursor,
                    y0,
                    fieldWidth,
                    44,
                    22,
                    1f,
                    TabbedScreen.blend(0x1bffffff, 0x80f1c9a9, spring));
            if (focused) {
                field.draw(ui, g, cursor + 16, y0, fieldWidth - 32, 44, 16, false, false);
            } else {
                s.refCenter(g, b.value, cursor + 16, y0 + 14, fieldWidth - 32, 16, 0xfff8f5ef, false);
            }
            if (!note.isEmpty()) s.refCenter(g, note, cursor, y0 + 44 + 2, fieldWidth, 13, color, false);
            // Stores the field box for the screen's input handling. The hit area uses the negative
            // id −2000 − key, and only while the block is enabled.
            s.fieldBoxes.put(b.key, new float[]{cursor, y0, fieldWidth, 44, 16, 1f});
            if (b.enabled) s.hit(-2000 - b.key, cursor, y0, fieldWidth, 44, true);
        } else {
            float ty = y + (out - (note.isEmpty() ? 21 : 37)) / 2f;
            s.refCenter(g, b.value, cursor, ty, fieldWidth, 21, 0xfff8f5ef, true);
            if (!note.isEmpty()) s.refCenter(g, note, cursor, ty + 24, fieldWidth, 13, color, false);
        }
        // The minus button sits 52 left of the value box: an 8 gap plus its 44 width.
        float minus = cursor - 52;
        s.refButton(g, "−", live ? TabbedScreen.enc(b.slot, 1) : -1, minus, y0, 44, 44, false, live, mx,
                my);
        cursor = minus;
        if (wide) {
            cursor -= 54 + 8;
            s.refButton(g, "−10", live ? TabbedScreen.enc(b.slot, 3) : -1, cursor, y0, 54, 44, false, live, mx,
                    my);
        }
        float labelRight = cursor - 16;
        s.refText(g, label, x + margin, y + (out - 19) / 2f, labelRight - x - margin, 19,
                b.enabled ? 0xfff8f5ef : 0xa6eee4d9, false);
        return out;
    }

    /**
     * Draws a horizontal slider for the numeric input with key b.key. It parses the current text,
     * clamps it to [min, max], and places the fill and knob by the resulting fraction. A missing
     * or unparsable input falls back to min. The registered SliderBox extends 12 units past each
     * end of the track, so grabbing near an end still hits. Example: min 0, max 200 and text "50"
     * give fraction 0.25.
     */
    static float slider(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        TabbedScreen s = rb.s;
        GoUi ui = s.ui;
        float out = h > 0 ? h : SLIDER;
        if (!paint || !s.visible(y, out)) return out;
        UiTextField field = s.inputs.get(b.key);
        long min = b.min;
        // max is never below min, so an inverted range collapses to the single value min.
        long max = Math.max(min, b.max);
        long raw = min;
        if (field != null) {
            try {
                raw = Long.parseLong(field.getValue());
            } catch (NumberFormatException ignored) {
            }
        }
        long value = Math.max(min, Math.min(max, raw));
        // Equal bounds give fraction 0 instead of dividing by zero. The division runs in double,
        // so large long ranges keep their precision.
        float fraction = max <= min ? 0 : (float) ((double) (value - min) / (max - min));
        // The label column is 100 units or the label's width, whichever is larger, capped at 30%
        // of w, plus a 20 gap. It is 0 when there is no label.
        float labelWidth = TabbedScreen.nz(b.label).isEmpty()
                ? 0
                : Math.min(w * 0.3f, Math.max(100, ui.width(b.label, 16, false))) + 20;
        // The value column is sized to the wider of the formatted min and max, so the track does
        // not resize as the value changes.
        float valueWidth = Math.max(ui.width(number(min), 15, false), ui.width(number(max), 15, false)) + 20;
        float trackX = x + labelWidth;
        // The track keeps at least 40 units of width even when the label and value columns fill
        // the row.
        float trackWidth = Math.max(40, w - labelWidth - valueWidth);
        float y0 = y + out / 2f;
        if (labelWidth > 0) s.refText(g, b.label, x, y0 - 8, labelWidth - 20, 16, 0xa6eee4d9, false);
        GoUi.roundRaw(g, trackX, y0 - 2, trackWidth, 4, 2, 0x23e6d1ab);
        GoUi.roundRaw(g, trackX, y0 - 2, trackWidth * fraction, 4, 2, 0xb8dbc091);
        GoUi.roundRaw(g, trackX + trackWidth * fraction - 8, y0 - 8, 16, 16, 8, 0xfff8f0e0);
        ui.right(g, number(value), x + w, y0 - 7.5f, 15, 0xa6eee4d9, false);
        s.sliderBoxes.put(
                b.key,
                new TabbedScreen.SliderBox(trackX - 12, y, trackWidth + 24, out, trackX, trackWidth, min, max));
        return out;
    }

    /**
     * Centres a pager at most 300 wide inside the box; its default height is 44.
     */
    static float pager(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        float out = h > 0 ? h : 44;
        if (paint && rb.s.visible(y, out)) {
            float width = Math.min(w, 300);
            rb.s.refPager(g, b, x + (w - width) / 2f, y, width, mx, my);
        }
        return out;
    }

    /**
     * Draws a 6-high bar whose fill is animated by a spring. The spring key includes the page
     * identity and, for a placed block, its grid position. For an unplaced bar the key uses the
     * rounded x, the width and the target fraction × 1000, so a new target value yields a new key.
     */
    static float progress(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        TabbedScreen s = rb.s;
        float out = h > 0 ? h : 6;
        if (!paint || !s.visible(y, out)) return out;
        float fraction = TabbedScreen.clamp(b.bar);
        float y0 = y + (out - 6) / 2f;
        String key = "bar:" + s.pageIdentity() + ":" + (RefBlocks.placed(b)
                ? b.at[0] + "," + b.at[1]
                : Math.round(x) + "/" + Math.round(w) + "/" + Math.round(fraction * 1000));
        GoUi.roundRaw(g, x, y0, w, 6, 3, 0x23e6d1ab);
        GoUi.roundRaw(g, x, y0, w * TabbedScreen.clamp(s.springs.to(key, 0f, fraction, Springs.FILL)), 6, 3, 0xe0e4c795);
        return out;
    }

    /**
     * Draws an empty-state placeholder. A compact block is one 44-high line with an optional
     * 20-unit icon before the value. Otherwise it is a centred stack: a 40-unit icon (54 with its
     * gap), an 18 value line, a 24 sub line and a 68 pill area. The stack is at least 220 high and
     * centred vertically. Example: icon, value and pills give a body of 54 + 18 + 68 = 140 and a
     * height of max(220, 188) = 220.
     */
    static float empty(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        TabbedScreen s = rb.s;
        GoUi ui = s.ui;
        String value = TabbedScreen.timed(b.value, b.until);
        String sub = TabbedScreen.timed(b.sub, b.until);
        boolean icon = !TabbedScreen.nz(b.icon).isEmpty();
        List<TabsView.Pill> pills = TabbedScreen.safe(b.pills);
        if (b.compact) {
            float out = h > 0 ? h : 44;
            if (paint && s.visible(y, out)) {
                float tx = x;
                if (icon) {
                    s.refIcon(g, b.icon, x, y + (out - 20) / 2f, 20, 0x80e9dcc5);
                    tx += 30;
                }
                s.refText(g, value, tx, y + (out - 15) / 2f, x + w - tx, 15, 0xa6eee4d9, false);
            }
            return out;
        }
        float body = (icon ? 54 : 0) + 18 + (sub.isEmpty() ? 0 : 24) + (pills.isEmpty() ? 0 : 68);
        float out = h > 0 ? h : Math.max(220, body + 48);
        if (!paint || !s.visible(y, out)) return out;
        float cursor = y + Math.max(0, (out - body) / 2f);
        if (icon) {
            s.refIcon(g, b.icon, x + w / 2f - 20, cursor, 40, 0x80e9dcc5);
            cursor += 54;
        }
        s.refCenter(g, value, x, cursor, w, 18, 0xa6eee4d9, false);
        cursor += 18;
        if (!sub.isEmpty()) {
            s.refCenter(g, sub, x, cursor + 10, w, 14, 0x68e9dcc5, false);
            cursor += 24;
        }
        if (!pills.isEmpty()) {
            float natural = 0;
            for (TabsView.Pill p : pills) natural += pillW(s, p, false, w);
            float spare = w - 10 * (pills.size() - 1);
            // When the pills' natural widths exceed the width minus their 10-unit gaps, they are
            // all scaled down by the same factor. Math.max(1, …) guards against a zero total.
            float factor = natural > spare ? spare / Math.max(1, natural) : 1f;
            float total = natural * factor + 10 * (pills.size() - 1);
            float px = x + (w - total) / 2f;
            for (TabsView.Pill p : pills) {
                float width = pillW(s, p, false, w) * factor;
                // Pills are placed 24 below the text, inside the 68 units reserved for them.
                pill(rb, g, p, px, cursor + 24, width, 44, mx, my);
                px += width + 10;
            }
        }
        return out;
    }

    /**
     * Lays out child blocks side by side, with widths proportional to each child's weight. The
     * first pass measures each child at height 0 without painting and keeps the tallest height (or
     * h, if larger). The second pass paints every child at that shared height, so the columns
     * align. cells is raised for both passes so nested text skips the MEASURE cap, and the finally
     * block restores it even if a child throws. Example: weights 1 and 2, w 424 and gap 24 give
     * 400 of space, split into slots of 133.3 and 266.7.
     */
    static float columns(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        List<TabsView.Block> items = TabbedScreen.safe(b.items);
        if (items.isEmpty()) return h > 0 ? h : 0;
        float gap = b.compact ? 16 : 24;
        float weight = 0;
        for (TabsView.Block item : items) if (item != null) weight += item.weight;
        float available = w - gap * (items.size() - 1);
        float out = Math.max(0, h);
        cells++;
        try {
            float px = x;
            for (TabsView.Block item : items) {
                if (item == null) continue;
                // The 0.01 floor on the total weight avoids dividing by zero when every weight is
                // 0.
                float slot = available * item.weight / Math.max(0.01f, weight);
                out = Math.max(out, rb.block(g, item, px, y, slot, 0, mx, my, false));
                px += slot + gap;
            }
            if (paint) {
                px = x;
                for (TabsView.Block item : items) {
                    if (item == null) continue;
                    float slot = available * item.weight / Math.max(0.01f, weight);
                    rb.block(g, item, px, y, slot, out, mx, my, true);
                    px += slot + gap;
                }
            }
        } finally {
            cells--;
        }
        return out;
    }

    /**
     * Lays out child blocks in b.cols equal columns with 16-unit gaps, one row at a time. Each row
     * is measured first and then painted at its tallest child's height, so the cells in a row
     * align. The result is the total height without the trailing gap, or h if that is larger.
     * Example: 3 items in 2 columns with row heights 50 and 30 end at 50 + 16 + 30 + 16 = 112,
     * which gives 96.
     */
    static float grid(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my,
            boolean paint
    ) {
        List<TabsView.Block> items = TabbedScreen.safe(b.items);
        if (items.isEmpty()) return h > 0 ? h : 0;
        int cols = Math.max(1, b.cols);
        float gap = 16;
        float cell = (w - gap * (cols - 1)) / cols;
        float y0 = y;
        cells++;
        try {
            for (int i = 0; i < items.size(); i += cols) {
                float row = 0;
                for (int j = 0; j < cols && i + j < items.size(); j++) {
                    if (items.get(i + j) != null) {
                        row = Math.max(row, rb.block(g, items.get(i + j), x + j * (cell + gap), y0, cell, 0, mx, my, false));
                    }
                }
                // Only visible rows are painted, but every row is measured so y0 advances
                // correctly.
                if (paint && rb.s.visible(y0, row)) {
                    for (int j = 0; j < cols && i + j < items.size(); j++) {
                        if (items.get(i + j) != null) rb.block(g, items.get(i + j), x + j * (cell + gap), y0, cell, row, mx, my, true);
                    }
                }
                y0 += row + gap;
            }
        } finally {
            cells--;
        }
        return Math.max(h, y0 - y - gap);
    }

    /**
     * Paints an action bar whose height comes from the caller: 48-high pills aligned right and a
     * bold label on the left, with an optional sub line above it. A pill is its name width plus
     * 52, at least 240 if primary or 150 otherwise. All pills shrink by one factor when they
     * exceed the space left after the 12-unit gaps and the label's reservation, which is at most
     * 40% of the width.
     */
    static void actionbar(
            RefBlocks rb,
            GuiGraphics g,
            TabsView.Block b,
            float x,
            float y,
            float w,
            float h,
            double mx,
            double my
    ) {
        TabbedScreen s = rb.s;
        GoUi ui = s.ui;
        List<TabsView.Pill> pills = TabbedScreen.safe(b.pills);
        String label = TabbedScreen.timed(b.label, b.until);
        String sub = TabbedScreen.timed(b.sub, b.until);
        // A pinned bar gets a 1-unit line along its top edge.
        if (rb.pinned) GoUi.rectRaw(g, x, y, w, 1, 0x16ffffff);
        float centerY = y + h / 2f;
        float right = x + w;
        if (!pills.isEmpty()) {
            float[] items = new float[pills.size()];
            float total = 0;
            for (int i = 0; i < items.length; i++) {
                TabsView.Pill p = pills.get(i);
                items[i] = Math.max(ui.width(name(s, p), 16, false) + 52, p.primary() ? 240 : 150);
                total += items[i];
            }
            float spare = w - (label.isEmpty() ? 0 : Math.min(w * 0.4f, Math.max(ui.width(label, 26, true), ui.width(sub, 14, false)) + 24))
                    - 12 * (items.length - 1);
            float factor = total > spare ? spare / Math.max(1, total) : 1f;
            for (int i = items.length - 1; i >= 0; i--) {
                float width = items[i] * factor;
                float px = right - width;
                pill(rb, g, pills.get(i), px, centerY - 24, width, 48, mx, my);
                right = px - 12;
            }
            // An extra 12 units separate the label's right edge from the leftmost pill.
            right -= 12;
        }
        if (label.isEmpty()) return;
        int color = RefBlocks.color(b.color, 0xfff8f5ef);
        if (sub.isEmpty()) {
            s.refText(g, label, x, centerY - 13, right - x, 26, color, true);
        } else {
            s.refText(g, sub, x, centerY - 23, right - x, 14, 0xa6eee4d9, false);
            s.refText(g, label, x, centerY - 3, right - x, 26, color, true);
        }
    }

    // Access-ordered cache of wrapped lines, keeping the 64 most recent entries.
    private static final Map<String, List<String>> WRAPS = new LinkedHashMap<>(64, 0.75f, true) {
        // Evicts the least recently accessed entry as soon as a 65th one is added.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<String>> eldest) {
            return size() > 64;
        }
    };

    /**
     * Returns wrapped lines for a text at size 16, cached by width at 1/8-unit resolution, by the
     * measured width of a fixed sample string, and by the text. A change in text metrics therefore
     * produces a new key. For text with no line breaks that wraps and ends on a line under a
     * quarter of the width, the wrap is retried narrower in steps of width/32, down to 70%.
     * Example: width 320 tries 310, 300, … down to 230.
     */
    private static List<String> wrap(GoUi ui, String text, float width) {
        return WRAPS.computeIfAbsent(
                Math.round(width * 8) + "/" + ui.width("가Aa1", 16, false) + "/" + text,
                key -> {
                    List<String> lines = ui.wrap(text, width, 16, false);
                    // Text that already contains line breaks keeps its first wrap, because
                    // balancing the last line does not apply to it.
                    if (lines.size() > 1 && TabbedScreen.nz(text).strip().lines().count() < 2) {
                        // Narrow the width while the line count holds, to avoid a short last line.
                        for (float cap = width - width / 32;
                             cap >= width * 0.7f && ui.width(lines.get(lines.size() - 1), 16, false) < width * 0.25f;
                             cap -= width / 32) {
                            List<String> next = ui.wrap(text, cap, 16, false);
                            // Stops as soon as narrowing would add a line, keeping the last wrap
                            // with the original count.
                            if (next.size() != lines.size()) break;
                            lines = next;
                        }
                    }
                    // The cached list is unmodifiable, so callers cannot change an entry that
                    // later lookups share.
                    return List.copyOf(lines);
                }
        );
    }

    /**
     * Gives LEAD only to a top-level block whose nearest earlier block is untyped or a text block.
     * Placed blocks and action bars are skipped when finding that earlier block. It scans the
     * view's blocks and matches b by identity, and returns 0 if b is not found there.
     */
    private static float lead(RefBlocks rb, TabsView.Block b) {
        if (rb.nested() || rb.carded > 0) return 0;
        TabsView.Block previous = null;
        for (TabsView.Block item : rb.s.view.blocks()) {
            if (item == b) {
                return previous != null && (previous.type == null || "text".equals(previous.type)) ? LEAD : 0;
            }
            if (item != null && !RefBlocks.placed(item) && !"actionbar".equals(item.type)) previous = item;
        }
        return 0;
    }

    /**
     * Builds a hint suffix for a field label: two spaces, then the hint in parentheses, kept as is
     * if it already starts with "(". It appears only when the hint contains a digit, is not
     * already part of the label, and the field is focused or not empty. Example: hint "1-99"
     * yields "  (1-99)".
     */
    private static String rule(TabbedScreen s, TabsView.Field f) {
        String hint = TabbedScreen.nz(f.hint()).strip();
        if (hint.isEmpty()
                || TabbedScreen.nz(f.label()).contains(hint)
                || hint.chars().noneMatch(Character::isDigit)) {
            return "";
        }
        UiTextField at = s.inputs.get(f.key());
        if (at != null && at.getValue().isEmpty() && !at.isFocused()) return "";
        return "  " + (hint.startsWith("(") ? hint : "(" + hint + ")");
    }

    /**
     * Formats with locale digit grouping; for example 1234567 becomes "1,234,567".
     */
    private static String number(long value) {
        return String.format(Locale.KOREA, "%,d", value);
    }

    /**
     * Moves content down to centre it in an imposed height, but never by more than 4. It returns 0
     * at natural height or when the space falls short. Example: h 40 and natural 16 give min(4,
     * 12) = 4.
     */
    private static float nudge(float height, float natural) {
        return height > 0 ? Math.max(0, Math.min(4, (height - natural) / 2f)) : 0;
    }

    /**
     * A non-chip pill whose travel is blocked shows the view's blocked text instead of its own
     * label.
     */
    static String name(TabbedScreen s, TabsView.Pill p) {
        return !p.chip() && s.blocked(p.travel())
                ? TabbedScreen.nz(s.view.blocked())
                : TabbedScreen.nz(p.label());
    }

    /**
     * Matches exactly three pills: a chip in the middle between two non-chips. The first label
     * must start with "‹" and the last must end with "›".
     */
    private static boolean pagerLike(List<TabsView.Pill> pills) {
        return pills.size() == 3
                && pills.get(1).chip()
                && !pills.get(0).chip()
                && !pills.get(2).chip()
                && TabbedScreen.nz(pills.get(0).label()).startsWith("‹")
                && TabbedScreen.nz(pills.get(2).label()).endsWith("›");
    }

    /**
     * Only non-chip pills with a non-empty sub use the taller two-line layout.
     */
    private static boolean twoLine(TabsView.Pill p) {
        return !p.chip() && !TabbedScreen.nz(p.sub()).isEmpty();
    }

    /**
     * In menu mode a pill is its text width plus 34. Otherwise it is the text width plus 52, at
     * least 200 if primary or 120 if not. Two-line pills measure the wider of the label and the
     * size-13 sub. Everything is capped at cap. Example: a non-primary label 80 wide gives
     * max(132, 120) = 132.
     */
    static float pillW(TabbedScreen s, TabsView.Pill p, boolean menu, float cap) {
        float width = s.ui.width(name(s, p), 16, false);
        if (twoLine(p)) {
            width = Math.max(width, s.ui.width(p.sub(), 13, false));
        }
        return Math.min(
                cap,
                menu
                        ? width + 34
                        : Math.max(width + 52, p.primary() ? 200 : 120));
    }

    /**
     * Draws a 44-high chip whose glow spring, keyed by slot and label, targets 1 for a primary
     * chip. It is clickable only when enabled, not blocked and slot is zero or more. A chip that
     * is not live still registers its slot as an inactive hit area.
     */
    static void chip(RefBlocks rb, GuiGraphics g, TabsView.Pill p, float x, float y, float w, double mx, double my) {
        TabbedScreen s = rb.s;
        boolean live = p.enabled() && !s.blocked(p.travel());
        boolean active = live && p.slot() >= 0;
        float spring = s.springs.to("chip:" + p.slot() + ":" + p.label(), p.primary() ? 1f : 0f, Springs.GLOW);
        s.refButton(g, p.label(), active ? p.slot() : -1, x, y, w, 44, false, live, spring, mx, my);
        if (!live) s.hit(p.slot(), x, y, w, 44, false);
    }

    /**
     * Draws a pill in one of three styles. A live danger pill that is not primary uses the danger
     * style. A pill with a sub line is drawn as a custom rounded shape with two lines. Everything
     * else is a plain button. The sub line is dropped when h is below 44. The first live, primary,
     * non-danger pill also records its slot in s.primaryHit while that is still negative.
     */
    static void pill(RefBlocks rb, GuiGraphics g, TabsView.Pill p, float x, float y, float w, float h, double mx, double my) {
        TabbedScreen s = rb.s;
        boolean live = p.enabled() && p.slot() >= 0 && !s.blocked(p.travel());
        boolean primary = p.primary();
        boolean danger = p.danger() && !primary;
        String label = name(s, p);
        String sub = h < 44 ? "" : TabbedScreen.nz(p.sub());
        int slot = live ? p.slot() : -1;
        if (!sub.isEmpty() || (danger && live)) {
            if (danger && live) {
                // The lift closes at the end of the try block, before the hit area is registered.
                try (TabbedScreen.Lift lift = s.lift(g, slot, x, y, w, h, mx, my, false)) {
                    RefKit.danger(g, s.ui, label, sub, x, y, w, h, lift.glow);
                }
                s.hit(slot, x, y, w, h, true);
            } else {
                try (TabbedScreen.Lift lift = s.lift(g, slot, x, y, w, h, mx, my, false)) {
                    GoUi.roundRaw(
                            g,
                            x,
                            y,
                            w,
                            h,
                            h / 2,
                            !live
                                    ? 0x15efe2cb
                                    : primary
                                    ? TabbedScreen.blend(0xff852b3b, 0xff993748, lift.glow)
                                    : TabbedScreen.blend(0x1aefe2cb, 0x30efe2cb, lift.glow));
                    if (!primary) GoUi.ringRaw(g, x, y, w, h, h / 2, 1, 0x1bffffff);
                    int color = !live ? 0x68e9dcc5 : 0xfff8f5ef;
                    if (sub.isEmpty()) {
                        s.refCenter(g, label, x + 10, y + (h - 16) / 2f, w - 20, 16, color, false);
                    } else {
                        s.refCenter(g, label, x + 10, y + (h - 34) / 2f, w - 20, 16, color, false);
                        s.refCenter(g, sub, x + 10, y + (h - 34) / 2f + 21, w - 20, 13, live ? 0xa6eee4d9 : 0x68e9dcc5, false);
                    }
                }
                if (live) s.hit(slot, x, y, w, h, true);
            }
        } else {
            s.refButton(g, label, slot, x, y, w, h, primary, live, mx, my);
        }
        // A pill that is not live still registers its own slot as an inactive hit area.
        if (!live) s.hit(p.slot(), x, y, w, h, false);
        if (primary && live && !p.danger() && s.primaryHit < 0) s.primaryHit = p.slot();
    }
}
