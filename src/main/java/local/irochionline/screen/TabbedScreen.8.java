/*
 * Renders the widgets of one tabbed screen: toggles, steppers, text fields, chip rows, pagers, a
 * two-column stat grid and a ranking table. Each widget is drawn at absolute coordinates inside a
 * lift scope and registered for clicks through hit with a slot or encoded id. Lift undoes in close
 * what lift changed, so every try-with-resources block leaves the pose, fade level and entering
 * counter as it found them. Hover and selection glow come from springs looked up by string ids, so
 * those ids must stay the same from frame to frame. Text fields are looked up in inputs by key,
 * and their drawn boxes are kept in fieldBoxes.
 */
package local.irochionline.screen;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;

public final class TabbedScreen extends GoScreen {

    /**
     * Each flag records one change made when the scope was opened, and close reverts only those;
     * glow is exposed to code running inside the block.
     */
    final class Lift implements AutoCloseable {
        private final GuiGraphics graphics;
        private final boolean pushed;
        private final boolean faded;
        private final boolean wave;
        private final float before;
        final float glow;

        Lift(
                GuiGraphics graphics,
                boolean pushed,
                boolean faded,
                boolean wave,
                float before,
                float glow) {
            this.graphics = graphics;
            this.pushed = pushed;
            this.faded = faded;
            this.wave = wave;
            this.before = before;
            this.glow = glow;
        }

        @Override
        public void close() {
            // Buffered draws are flushed while the faded state still applies, before the pose is
            // popped and the outer fade is restored, so they are not rendered with the outer
            // level.
            if (faded) {
                graphics.flush();
            }
            if (pushed) {
                graphics.pose().popPose();
            }
            if (faded) {
                fade = before;
                unshade();
            }
            // With wave set, the outer entering counter drops by one on close, so each such scope
            // must be closed exactly once.
            if (wave) {
                entering--;
            }
        }
    }

    /**
     * Text inputs by field key, in insertion order; refField draws only the empty box when its key
     * has no entry here.
     */
    final Map<Integer, UiTextField> inputs = new LinkedHashMap<>();

    /**
     * Last drawn box per field key as {x, y, width, height, 16, 1}, overwritten every time
     * refField draws that key.
     */
    final Map<Integer, float[]> fieldBoxes = new HashMap<>();

    /**
     * -1 means no field is focused; refField compares it with each field key to fade the focus
     * ring in or out.
     */
    int activeKey = -1;

    /**
     * referenceIv sets both scroll and contentHeight to zero, since its layout has a fixed size.
     */
    float scroll;

    float contentHeight;

    /**
     * Returns the total width used: 6 plus label width plus 32 for each pill, plus the label width
     * and 12 when a label is given. For pill labels 40 and 60 wide with no label, the result is 6
     * + 72 + 92 = 170.
     */
    float refToggle(
            GuiGraphics graphics,
            String label,
            List<TabsView.Pill> items,
            float x,
            float y,
            double mx,
            double my) {
        float labelWidth = nz(label).isEmpty()
                ? 0
                : ui.width(label, 15, false) + 12;
        float width = 6;
        for (TabsView.Pill item : items) {
            width += ui.width(item.label(), 16, false) + 32;
        }
        float pillLeft = x + labelWidth;
        try (Lift lift = lift(graphics, -1, x, y, labelWidth + width, 44, mx, my, true)) {
            if (labelWidth > 0) {
                refText(graphics, label, x, y + 14.5F, labelWidth, 15, -1494293287, false);
            }
            GoUi.roundRaw(graphics, pillLeft, y, width, 44, 22, 250471117);
            GoUi.ringRaw(graphics, pillLeft, y, width, 44, 22, 1, 570425343);

            // The first pill starts 3 in from the track edge, which uses half of the 6 extra units
            // and leaves the other 3 at the right end.
            float at = pillLeft + 3;
            for (TabsView.Pill item : items) {
                float pillWidth = ui.width(item.label(), 16, false) + 32;
                boolean primary = item.primary();
                // Only enabled pills with a non-negative slot react to hover and get an active hit
                // area.
                boolean active = item.enabled() && item.slot() >= 0;
                // Spring ids combine slot and label, so pills that share a slot keep separate
                // animation state.
                float selected = springs.to("toggle:" + item.slot() + ":" + item.label(), primary ? 1 : 0, Springs.GLOW);
                float hover = springs.to("toggle-over:" + item.slot() + ":" + item.label(),
                        active && mx >= at && mx < at + pillWidth && my >= y && my < y + 44 ? 1 : 0, Springs.GLOW);
                // Selection takes priority; the hover fill is drawn only once the selection glow
                // has fully faded.
                if (selected > 0.01F) {
                    bubble(graphics, at, y + 3, pillWidth, 38, -10735574, selected, 1);
                } else if (hover > 0.01F) {
                    GoUi.roundRaw(graphics, at, y + 3, pillWidth, 38, 19, blend(15721163, 351265483, hover));
                }
                refCenter(
                        graphics,
                        item.label(),
                        at,
                        y + 14,
                        pillWidth,
                        16,
                        blend(-1544362025, -10848, selected),
                        false);
                // The hit area spans the full 44 height, while the highlight is inset to 38.
                hit(item.slot(), at, y, pillWidth, 44, active);
                at += pillWidth;
            }
        }
        return labelWidth + width;
    }

    /**
     * Layout is the −10 and − buttons on the left, + and +10 on the right, and a field or static
     * value between them. Their actions are enc(block.slot, n) with n = 3, 1, 0, 2 for −10, −, +,
     * +10.
     */
    void referenceStepper(
            GuiGraphics graphics,
            TabsView.Block block,
            float x,
            float y,
            float width,
            double mx,
            double my) {
        refText(
                graphics,
                block.label + (nz(block.unit).isBlank() ? "" : " · " + block.unit),
                x,
                y,
                width,
                18,
                -1494293287,
                false);
        float rowY = y + 30;
        refButton(graphics, "−10", enc(block.slot, 3), x, rowY, 54, 44, false, true, mx, my);
        refButton(graphics, "−", enc(block.slot, 1), x + 62, rowY, 44, 44, false, true, mx, my);
        // Each side reserves 114 (54 + 8 + 44 + 8), so 228 in all; with width 668 the middle gets
        // 440.
        float fieldWidth = width - 228;
        // A positive key makes the value editable: the block's first field is used, or a field is
        // built from the key and current value when the block has none.
        if (block.key > 0) {
            refField(
                    graphics,
                    safe(block.fields).isEmpty()
                            ? new TabsView.Field(block.key, "", block.value, "", true, 40)
                            : block.fields.getFirst(),
                    x + 114,
                    rowY,
                    fieldWidth,
                    44,
                    mx,
                    my);
        } else {
            // A non-blank sub is shown in parentheses after the value.
            refCenter(
                    graphics,
                    block.value + (nz(block.sub).isBlank() ? "" : " (" + block.sub + ")"),
                    x + 114,
                    rowY + 12,
                    fieldWidth,
                    21,
                    -461329,
                    true);
        }
        refButton(graphics, "+", enc(block.slot, 0), x + width - 106, rowY, 44, 44, false, true, mx, my);
        refButton(graphics, "+10", enc(block.slot, 2), x + width - 54, rowY, 54, 44, false, true, mx, my);
    }

    /**
     * Nothing is drawn when there is no card block. Otherwise it draws a 1440-wide header card,
     * the stepper blocks as a grid of cards, and an action bar 520 below the top.
     */
    void referenceIv(GuiGraphics graphics, float x, float y, float width, double mx, double my) {
        TabsView.Block header = refFirst("card");
        if (header == null) {
            return;
        }
        refCard(graphics, x, y, 1440, 120, false);
        if (header.item > 0) {
            refPic(graphics, new TabsView.Pic(header.item, "", 1, "", ""), x + 24, y + 17, 86);
        }
        refText(graphics, header.value, x + 132, y + 24, 1270, 28, -461329, true);
        refText(graphics, header.sub, x + 132, y + 73, 1270, 19, -1494293287, false);
        List<TabsView.Block> stats = refBlocks().stream()
                .filter(block -> "stepper".equals(block.type))
                .toList();
        for (int i = 0; i < stats.size(); i++) {
            // Cards alternate columns: index 3 lands in column 1, row 1, at x + 732 and y + 144 +
            // 118 = y + 262.
            float cardX = x + (i % 2) * 732;
            float cardY = y + 144 + (i / 2) * 118;
            refCard(graphics, cardX, cardY, 708, 102, false);
            referenceStepper(graphics, stats.get(i), cardX + 20, cardY + 13, 668, mx, my);
        }
        TabsView.Block target = actionBar();
        if (target != null) {
            List<TabsView.Pill> pills = safe(target.pills);
            // The division is on ints, so three pills get (1440 − 32) / 3 = 469 each. Math.max
            // only guards the divisor when the list is empty, and in that case the loop draws
            // nothing.
            float pillWidth = (1440 - 16 * (pills.size() - 1)) / Math.max(1, pills.size());
            for (int i = 0; i < pills.size(); i++) {
                refPill(graphics, pills.get(i), x + i * (pillWidth + 16), y + 520, pillWidth, 50, mx, my);
            }
        }
        // This layout does not scroll, so the shared scroll state is reset on every render.
        contentHeight = 0;
        scroll = 0;
    }

    /**
     * Nothing is drawn when there is no rating_table block. Otherwise it draws a search field, a
     * one-line summary ribbon, a header row, the ranking rows and a centred pager, all inside a
     * 1440 width.
     */
    void referenceRanking(GuiGraphics graphics, float x, float y, double mx, double my) {
        TabsView.Block header = refFirst("rating_table");
        if (header == null) {
            return;
        }
        if (!safe(header.fields).isEmpty()) {
            refField(graphics, header.fields.getFirst(), x, y, 410, 44, mx, my);
        }
        float ribbonLeft = x + 438;
        float ribbonRight = x + 1260;
        float cursor = ribbonLeft;
        if (header.item > 0) {
            refPic(graphics, new TabsView.Pic(header.item, "", 1, "", ""), cursor, y + 6, 32);
            cursor += 44;
        }
        if (!nz(header.value).isEmpty()) {
            refText(
                    graphics,
                    header.value,
                    cursor,
                    y + 13,
                    Math.max(0, ribbonRight - cursor),
                    18,
                    -461329,
                    false);
            // The cursor moves by the text width, clamped to the room left before ribbonRight,
            // plus a 28 gap, so later items never start past the ribbon.
            cursor += Math.min(ui.width(header.value, 18, false), Math.max(0, ribbonRight - cursor)) + 28;
        }
        // An icon of the form tier/<name> is passed to tierEmblem without its five-character
        // prefix; the cursor moves only when tierEmblem returns true.
        if (nz(header.icon).startsWith("tier/")
                && tierEmblem(graphics, header.icon.substring(5), cursor, y + 6, 32, 32)) {
            cursor += 42;
        }
        refText(
                graphics,
                header.sub,
                cursor,
                y + 13,
                Math.max(0, ribbonRight - cursor),
                18,
                -461329,
                false);
        // sub is measured through nz because it is drawn even when absent, unlike value and right.
        cursor += Math.min(ui.width(nz(header.sub), 18, false), Math.max(0, ribbonRight - cursor)) + 28;
        if (!nz(header.right).isEmpty()) {
            refText(
                    graphics,
                    header.right,
                    cursor,
                    y + 13,
                    Math.max(0, ribbonRight - cursor),
                    18,
                    -1494293287,
                    false);
        }
        if (!safe(header.pills).isEmpty()) {
            refPill(graphics, header.pills.getFirst(), x + 1280, y, 160, 44, mx, my);
        }
        // columns, columnX and columnWidth are parallel arrays, index-aligned with the entries of
        // each row's table.
        String[] columns = {
                "순위", "플레이어", "등급", "점수", "경기", "승", "패", "무", "승률", "자주 사용한 포켓몬"
        };
        float[] columnX = {12, 142, 370, 524, 640, 738, 830, 920, 1008, 1120};
        float[] columnWidth = {66, 212, 142, 100, 78, 68, 68, 68, 90, 292};
        refCard(graphics, x, y + 66, 1440, 40, false);
        for (int i = 0; i < columns.length; i++) {
            refText(
                    graphics,
                    columns[i],
                    x + columnX[i],
                    y + 78,
                    columnWidth[i],
                    14,
                    -1494293287,
                    false);
        }
        List<TabsView.RankingRow> rows = safe(header.ranking);
        // Without rows, six dimmed placeholder rows show only a rank and a dash; the loop below
        // then draws nothing.
        if (rows.isEmpty()) {
            for (int i = 0; i < 6; i++) {
                float rowY = y + 118 + i * 82;
                GoUi.roundRaw(graphics, x, rowY, 1440, 72, 18, 234881023);
                GoUi.ringRaw(graphics, x, rowY, 1440, 72, 18, 1, 234881023);
                refText(
                        graphics,
                        (i + 1) + "위",
                        x + columnX[0],
                        rowY + 26,
                        columnWidth[0],
                        16,
                        1726602437,
                        true);
                refText(
                        graphics,
                        "—",
                        x + columnX[1],
                        rowY + 26,
                        columnWidth[1],
                        16,
                        1726602437,
                        false);
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            TabsView.RankingRow row = rows.get(i);
            // Rows are 72 tall on an 82 pitch, starting 118 below the top, so row 2 begins at y +
            // 282.
            float rowY = y + 118 + i * 82;
            refCard(graphics, x, rowY, 1440, 72, false);
            if (row.me()) {
                GoUi.roundRaw(graphics, x, rowY, 1440, 72, 18, 830810939);
            }
            // Win rate: 7 wins of 9 played gives "77.8%". Zero played shows a dash instead of
            // dividing by zero. Locale.ROOT keeps the decimal point a dot.
            String values = row.played() > 0
                    ? String.format(Locale.ROOT, "%.1f%%", 100.0 * row.wins() / row.played())
                    : "—";
            // The table fills nine of the ten columns; the last column holds pictures instead.
            // Losses and draws show a dash unless the row is complete.
            String[] table = {
                    row.rank() + "위",
                    row.name(),
                    row.tier(),
                    Long.toString(row.score()),
                    Long.toString(row.played()),
                    Long.toString(row.wins()),
                    row.complete() ? Long.toString(row.losses()) : "—",
                    row.complete() ? Long.toString(row.draws()) : "—",
                    values
            };
            // The head picture sits in the gap between the rank and name columns.
            refPic(graphics, new TabsView.Pic(row.head(), "", 1, "", ""), x + 87, rowY + 16, 40);
            float emblemGap = 0;
            // A drawn emblem shifts the tier text right by 40 and narrows its column by the same
            // amount.
            if (nz(row.emblem()).startsWith("tier/")
                    && tierEmblem(
                            graphics,
                            row.emblem().substring(5),
                            x + columnX[2],
                            rowY + 20,
                            32,
                            32)) {
                emblemGap = 40;
            }
            for (int i1 = 0; i1 < table.length; i1++) {
                // Name text is size 18 and the rest 16. The last flag is set only for the rank and
                // score columns, and the player's own row uses a different colour.
                refText(
                        graphics,
                        table[i1],
                        x + columnX[i1] + (i1 == 2 ? emblemGap : 0),
                        rowY + 26,
                        columnWidth[i1] - (i1 == 2 ? emblemGap : 0),
                        i1 == 1 ? 18 : 16,
                        row.me() ? -7741 : -461329,
                        i1 == 0 || i1 == 3);
            }
            List<TabsView.Pic> pokemonRow = safe(row.pokemon());
            if (pokemonRow.isEmpty()) {
                refText(
                        graphics,
                        "기록 없음",
                        x + 1120,
                        rowY + 27,
                        292,
                        14,
                        -1494293287,
                        false);
            }
            // At most three pictures are shown, 80 apart starting at the last column.
            for (int i1 = 0; i1 < Math.min(3, pokemonRow.size()); i1++) {
                refPic(
                        graphics,
                        pokemonRow.get(i1),
                        x + 1120 + i1 * 80,
                        rowY + 7,
                        58);
            }
        }
        // Every pager block, and every pills block with a pill label containing 다음, is centred on
        // the table's midline at x + 720. Several matches draw over one another.
        for (TabsView.Block pager : refBlocks()) {
            if ("pager".equals(pager.type)
                    || ("pills".equals(pager.type)
                            && safe(pager.pills).stream().anyMatch(pill -> pill.label().contains("다음")))) {
                pagerCenter(graphics, pager, x + 720, y + 636, mx, my);
            }
        }
    }

    /**
     * Uses the first section block whose label equals heading. Its right text becomes a button
     * ending at x + 1440, which is active only when rightSlot is non-negative.
     */
    void headingLink(GuiGraphics graphics, String heading, float x, float y, double mx, double my) {
        TabsView.Block section = refBlocks().stream()
                .filter(b -> "section".equals(b.type) && heading.equals(b.label))
                .findFirst()
                .orElse(null);
        if (section != null && !nz(section.right).isEmpty()) {
            refButton(graphics, section.right + " ›", section.rightSlot, x + 1272, y - 5, 168, 33, false, section.rightSlot >= 0, mx, my);
        }
    }

    void refHeading(GuiGraphics graphics, String title, float x, float y, float availableWidth) {
        // The mouse position passed to lift is 0, 0, so this scope does not respond to where the
        // cursor is.
        try (Lift lift = lift(graphics, -1, x, y, availableWidth, 22, 0, 0, true)) {
            refText(graphics, title, x, y, availableWidth, 22, -461329, true);
        }
    }

    /**
     * The heading is inset 28 from the card's top-left corner and limited to titleWidth.
     */
    void titledCard(
            GuiGraphics graphics,
            String heading,
            float x,
            float y,
            float cardWidth,
            float cardHeight,
            float titleWidth) {
        refCard(graphics, x, y, cardWidth, cardHeight, false);
        refHeading(
                graphics,
                heading,
                x + 28,
                y + 28,
                titleWidth);
    }

    /**
     * Works out to cardWidth + 17; a 400-wide card gives 417.
     */
    static float titleTool(float cardWidth) {
        return cardWidth + 28 + 11 - 22;
    }

    void refField(
            GuiGraphics graphics,
            TabsView.Field spec,
            float x,
            float y,
            float width,
            float height,
            double mx,
            double my) {
        // The focus glow fades toward 1 while this field's key equals activeKey.
        try (Lift lift = lift(graphics, -1, x, y, width, height, mx, my, true)) {
            float focus = springs.to("field:" + spec.key(), activeKey == spec.key() ? 1 : 0, Springs.GLOW);
            GoUi.shape(graphics, x, y, width, height, 0);
            GoUi.roundRaw(graphics, x, y, width, height, height / 2, 623452697);
            GoUi.ringRaw(graphics, x, y, width, height, height / 2, 1, blend(469762047, -2131637847, focus));
            UiTextField input = inputs.get(spec.key());
            if (input == null) {
                // Returning here still closes the lift, but it skips recording the box and the hit
                // area, so a field without an input is not clickable.
                return;
            }
            // The hint shows only when the field is empty and unfocused, vertically centred: at
            // height 44 it sits at y + 14.
            if (input.getValue().isEmpty() && !input.isFocused()) {
                refText(
                        graphics,
                        spec.hint(),
                        x + 16,
                        y + (height - 16) / 2,
                        width - 32,
                        16,
                        -2081825595,
                        false);
            } else {
                input.draw(ui, graphics, x + 16, y, width - 32, height, 16, false, false);
            }
        }
        fieldBoxes.put(spec.key(), new float[] {x, y, width, height, 16, 1});
        // The hit id is -2000 minus the key, so key 5 maps to -2005, keeping field ids negative
        // for non-negative keys.
        hit(-2000 - spec.key(), x, y, width, height, true);
    }

    /**
     * Same as the full overload with the default chip height of 44.
     */
    float refChips(GuiGraphics graphics, List<TabsView.Pill> pills, float x, float y, float width, double mx, double my) {
        return refChips(graphics, pills, x, y, width, 44, mx, my);
    }

    /**
     * Lays chips out left to right and wraps to a new row when one would overflow, returning the
     * height used; two rows of 44 chips return 44 + 8 + 44 = 96.
     */
    float refChips(
            GuiGraphics graphics,
            List<TabsView.Pill> pills,
            float x,
            float y,
            float width,
            float chipHeight,
            double mx,
            double my) {
        float at = x;
        float rowY = y;
        try (Lift lift = lift(graphics, -1, x, y, width, chipHeight, mx, my, true)) {
            for (TabsView.Pill pill : pills) {
                // A chip is capped at the full width, so a label that is too long takes a row of
                // its own instead of wrapping forever.
                float chipWidth = Math.min(width, ui.width(pill.label(), 16, false) + 34);
                // The 0.5 slack keeps float rounding from wrapping a chip that fits exactly, such
                // as a row sized by chipsWidth.
                if (at + chipWidth > x + width + 0.5F) {
                    at = x;
                    rowY += chipHeight + 8;
                }
                refPill(graphics, pill, at, rowY, chipWidth, chipHeight, mx, my);
                at += chipWidth + 8;
            }
        }
        return rowY - y + chipHeight;
    }

    /**
     * A null block draws nothing. A pager block gets ‹ and › buttons around its centred label,
     * each active only for a non-negative slot; any other block is drawn as chips.
     */
    void refPager(GuiGraphics graphics, TabsView.Block block, float x, float y, float width, double mx, double my) {
        if (block == null) {
            return;
        }
        if ("pager".equals(block.type)) {
            try (Lift lift = lift(graphics, -1, x, y, width, 44, mx, my, true)) {
                refButton(graphics, "‹", block.slot, x, y, 44, 44, false, block.slot >= 0, mx, my);
                refCenter(
                        graphics,
                        block.label,
                        x + 44 + 8,
                        y + 15,
                        width - 88 - 16,
                        14,
                        -1494293287,
                        false);
                refButton(graphics, "›", block.rightSlot, x + width - 44, y, 44, 44, false, block.rightSlot >= 0, mx, my);
            }
        } else {
            refChips(graphics, safe(block.pills), x, y, width, mx, my);
        }
    }

    float chipsWidth(List<TabsView.Pill> pills) {
        // Starting at -8 removes the trailing gap. Each chip adds its width plus 34 and an 8 gap,
        // which matches refChips, so chips laid out at this width stay on one row. An empty list
        // gives 0.
        float total = -8;
        for (TabsView.Pill pill : safe(pills)) {
            total += ui.width(pill.label(), 16, false) + 42;
        }
        return Math.max(0, total);
    }

    void chipsRight(GuiGraphics graphics, List<TabsView.Pill> pills, float right, float y, double mx, double my) {
        chipsRight(graphics, pills, right, y, 44, mx, my);
    }

    /**
     * Right-aligns a single chip row so that it ends at right.
     */
    void chipsRight(GuiGraphics graphics, List<TabsView.Pill> pills, float right, float y, float chipHeight, double mx, double my) {
        float width = chipsWidth(pills);
        refChips(graphics, pills, right - width, y, width, chipHeight, mx, my);
    }

    /**
     * A pager gets a fixed width of 300; any other block is sized to its chips, then centred on
     * cx.
     */
    void pagerCenter(GuiGraphics graphics, TabsView.Block block, float cx, float y, double mx, double my) {
        if (block == null) {
            return;
        }
        float width = "pager".equals(block.type)
                ? 300
                : chipsWidth(block.pills);
        refPager(graphics, block, cx - width / 2, y, width, mx, my);
    }

}
