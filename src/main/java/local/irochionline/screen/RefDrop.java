/*
 * Draws dropdown triggers and, in a later overlay pass, the flyout of the one trigger that is
 * open, keeping all shared state on GoScreen. drop() gives each distinct style key an index in
 * dropKeys and a hit id counted down from HIT_BASE; when its key equals dropOpen, it records its
 * rectangle and block in dropShown and dropBlock. drops() consumes that record, flattens the
 * options into display lines, sizes and scrolls the panel, and draws it above everything.
 * activate() and scroll() then change dropOpen and dropScroll from clicks and the wheel. Every
 * drop() call of a frame must come before drops(), which clears the record and closes the menu
 * when no open trigger was drawn.
 */
package local.irochionline.screen;

import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import local.irochionline.capture.PokemonTags;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Dropdown triggers and their flyout menus. Stateless — the open-menu slot
 * lives on GoScreen so it persists across rebuilds; this class renders a block
 * and, when it is the one open, its menu on the overlay layer above everything
 * else.
 */
final class RefDrop {
    /**
     * Id of the full-screen wall registered behind an open flyout; a click on it closes the menu.
     */
    static final int HIT_CLOSE = -1000;
    /**
     * Trigger ids count down from here, one per key index: index 0 is -1001 and index 3 is -1004;
     * activate() only recognises the 20 ids from -1001 to -1020.
     */
    static final int HIT_BASE = -1001;
    /** Chips per column before an ungrouped menu adds another column. */
    static final int VISIBLE = 8;
    /** Most chip columns in a grouped menu. */
    static final int COLUMNS = 6;
    /**
     * Height of every flyout line and of a form row.
     */
    private static final float ROW = 44f;
    /**
     * Vertical space between a trigger and its flyout, above or below.
     */
    private static final float GAP = 8f;

    private RefDrop() {
    }

    /** One thing shown on the open flyout — a chip grid line or a wide row. */
    private record Line(String head, List<TabsView.Pill> cells, boolean wide, boolean gap) {
    }

    /** A dropdown trigger at the given box; lists when its key matches the open one. */
    static void drop(GoScreen screen, GuiGraphics g, TabsView.Block block, float x, float y, float width, float height, double mx, double my) {
        // The plain form, with the value never painted in the accent colour.
        drop(screen, g, block, x, y, width, height, false, mx, my);
    }

    /** A dropdown trigger; {@code accent} paints the value in the accent colour. */
    static void drop(GoScreen screen, GuiGraphics g, TabsView.Block block, float x, float y, float width, float height, boolean accent, double mx, double my) {
        // Triggers with the same style share one key, and so one hit id and one open state.
        String key = TabbedScreen.nz(block.style);
        // Keys are only ever appended, so an index, and the id derived from it, stays the same
        // from the frame that drew a trigger to the click that hits it.
        int index = screen.dropKeys.indexOf(key);
        if (index < 0) {
            index = screen.dropKeys.size();
            screen.dropKeys.add(key);
        }
        // For example, the third key seen (index 2) gets id -1003.
        int id = RefDrop.HIT_BASE - index;
        boolean open = key.equals(screen.dropOpen);
        try (GoScreen.Touch touch = screen.touch(g, id, x, y, width, height, mx, my)) {
            int valueColor;
            if (screen.pcSkin()) {
                // In this skin the key is highlighted once hover glow passes half, or whenever its
                // menu is open.
                PcSkin.key(g, x, y, width, height, accent, touch.glow() > 0.5f || open);
                valueColor = -13092792;
            } else {
                // An open trigger keeps full glow whatever the hover spring is doing.
                RefKit.capsule(g, x, y, width, height, false, true, Math.max(touch.glow(), open ? 1f : 0f));
                if (accent) TabbedScreen.bubble(g, x, y, width, height, -10735574, 1f, 1f);
                valueColor = accent ? -10848 : -461329;
            }
            // The value starts 18px in and gets width minus 52, leaving the right-hand part for
            // the chevron.
            screen.refText(g, TabbedScreen.nz(block.value), x + 18f, y + (height - 16f) / 2f, width - 52f, 16f, valueColor, false);
            // The chevron sits 30px in from the right edge and is centred vertically.
            chevron(screen, g, x + width - 30f, y + (height - 14f) / 2f, 14f, open, valueColor);
        }
        screen.hit(id, x, y, width, height, true);
        if (open) {
            // Only the open trigger records itself; if several triggers share that key, the last
            // one drawn is the one the flyout attaches to.
            screen.dropShown = new float[]{x, y, width, height};
            screen.dropBlock = block;
        }
    }

    /** A chevron that points up while open. */
    private static void chevron(GoScreen screen, GuiGraphics g, float x, float y, float size, boolean open, int color) {
        // The icon is rotated about its own centre: move to the centre, rotate, move back, then
        // draw at the origin.
        g.pose().pushPose();
        g.pose().translate(x + size / 2f, y + size / 2f, 0f);
        g.pose().mulPose(Axis.ZP.rotationDegrees(open ? -90f : 90f));
        g.pose().translate(-size / 2f, -size / 2f, 0f);
        screen.refIcon(g, "chevron", 0f, 0f, size, color);
        g.pose().popPose();
    }

    /** Draw the flyout for the open block on the overlay layer. */
    static void drops(GoScreen screen, GuiGraphics g, double mx, double my) {
        // Take the record and clear it straight away, so a trigger that is not drawn next frame
        // cannot leave a stale menu behind.
        TabsView.Block block = screen.dropBlock;
        float[] shown = screen.dropShown;
        screen.dropBlock = null;
        screen.dropShown = null;
        if (block == null || shown == null) {
            // No open trigger was drawn this frame, so the open key is dropped and the menu
            // closes.
            screen.dropOpen = "";
            return;
        }
        List<TabsView.Pill> options = TabbedScreen.safe(block.pills);
        boolean multi = "multi".equals(block.state); // the chip's tick means ON
        // Any group entry switches layout to captioned runs of chips with a caption margin on the
        // left.
        boolean groups = options.stream().anyMatch(TabsView.Pill::group);
        // Wide single-line rows sit full width below the chip grid;
        // everything else becomes a chip in the tiled menu.
        List<TabsView.Pill> chips = options.stream().filter(TabsView.Pill::chip).toList();
        // Options that are neither chips nor groups become wide rows; group entries are only
        // captions and are never drawn as cells.
        List<TabsView.Pill> singles = options.stream().filter(p -> !p.chip() && !p.group()).toList();
        // The caption margin is the widest group label plus 28, and stays 0 when there are no
        // groups.
        float groupWidth = 0f;
        for (TabsView.Pill option : options) {
            if (option.group()) groupWidth = Math.max(groupWidth, screen.ui.width(option.label(), 16f, false) + 28f);
        }
        // One uniform tile width: the widest chip content plus padding, with 28 more in multi
        // menus to fit the checkbox.
        float natural = widest(screen, chips) + (multi ? 76 : 48);
        int columns;
        if (groups) {
            // Grouped: columns is the longest run of chips between group captions, clamped to
            // 1..6; runs of 3 and 7 give 6 columns.
            int run = 0;
            int widest = 0;
            for (TabsView.Pill option : options) {
                if (option.group()) run = 0;
                else if (option.chip()) widest = Math.max(widest, ++run);
            }
            columns = Math.clamp(widest, 1, RefDrop.COLUMNS);
        } else {
            // Ungrouped: an explicit block.cols above 1 wins, else one column per 8 chips, rounded
            // up; 17 chips give 3 columns and no chips give 1.
            columns = block.cols > 1 ? block.cols : Math.max(1, (chips.size() + RefDrop.VISIBLE - 1) / RefDrop.VISIBLE);
        }
        // Columns are then dropped one at a time while margins, tiles and the 10px scrollbar
        // column exceed the room between dropLeft and dropRight, but never below one.
        float space = screen.dropRight - screen.dropLeft;
        while (columns > 1 && 16f + groupWidth + columns * natural + 10f > space) columns--;
        // Tiles stretch to fill the trigger's width when it is wider; trigger 400, no groups, 2
        // columns, natural 100 gives (400 - 16) / 2 = 192.
        float cell = Math.max(natural, (shown[2] - 16f - groupWidth) / columns);

        // Flatten into display lines: group heads start a line; only the FIRST
        // line of a group carries its label.
        ArrayList<Line> lines = new ArrayList<>();
        if (groups) {
            String head = "";
            ArrayList<TabsView.Pill> run = new ArrayList<>();
            // The loop runs one step past the end with a null option, so the last run is flushed
            // like any other.
            for (int i = 0; i <= options.size(); i++) {
                TabsView.Pill option = i < options.size() ? options.get(i) : null;
                if (option != null && option.chip()) run.add(option);
                else if (option == null || option.group()) {
                    // Each run is cut into lines of `columns` chips; 8 chips with 6 columns give
                    // lines of 6 and 2, and only the first line carries the caption and the gap,
                    // which the very first line of the menu never gets.
                    for (int c = 0; c < run.size(); c += columns) {
                        lines.add(new Line(c == 0 ? head : "",
                            List.copyOf(run.subList(c, Math.min(run.size(), c + columns))), false,
                            c == 0 && !lines.isEmpty()));
                    }
                    run.clear();
                    // The caption is taken after the flush, so it labels the chips that follow it;
                    // chips before any caption get an empty head.
                    if (option != null) head = option.label();
                }
            }
        } else {
            // Column-major fill: 10 chips in 3 columns make 4 rows, row 0 holds chips 0, 4 and 8,
            // and row 2 holds 2, 6 and a null pad, so columns stay aligned.
            int rows = (chips.size() + columns - 1) / columns;
            for (int r = 0; r < rows; r++) {
                ArrayList<TabsView.Pill> line = new ArrayList<>();
                for (int c = 0; c < columns; c++) {
                    int idx = r + c * rows;
                    line.add(idx < chips.size() ? chips.get(idx) : null);
                }
                lines.add(new Line("", line, false, false));
            }
        }
        // Wide single-line rows stack below the grid, one line each.
        for (TabsView.Pill option : singles) lines.add(new Line("", List.of(option), true, groups || columns > 1));

        float x = shown[0];
        // The menu opens GAP below the trigger unless it flips.
        float y = shown[1] + shown[3] + GAP;
        float top; // flip above the trigger when there is more room there
        // Room below the trigger and room above it, each less 16px of margin.
        float overflow = screen.dropBottom - y - 16f;
        float aboveTop = shown[1] - GAP - 16f;
        float totalHeight = 0f;
        // Passing i as the visible index means the first line's gap is not counted.
        for (int i = 0; i < lines.size(); i++) totalHeight += height(lines, i, i);
        // The menu flips only when it does not fit below and there is more room above.
        boolean flip = totalHeight > overflow && aboveTop > overflow;
        // The viewport height never goes below 44, so at least one row always shows.
        top = Math.max(44f, flip ? aboveTop : overflow);
        // Rows that fit in the viewport from the scroll offset.
        int maxScroll = 0;
        while (maxScroll < lines.size() - 1 && shown(lines, maxScroll, top) + maxScroll < lines.size()) maxScroll++;
        // maxScroll is the first start from which every remaining line fits; with 10 lines of 44
        // and a 200px viewport, 4 rows fit and maxScroll is 6. Clamping here also bounds the
        // changes scroll() makes.
        screen.dropScroll = Math.clamp(screen.dropScroll, 0, maxScroll);
        int from = screen.dropScroll;
        int rowsShown = shown(lines, from, top);
        // Size only what is actually visible — scrolling swaps content, never
        // the panel's footprint.
        float panelHeight = 16f;
        // 16px of padding plus the visible rows, with the top visible line dropping its gap.
        for (int i = 0; i < rowsShown; i++) panelHeight += height(lines, from + i, i);
        boolean scroll = maxScroll > 0;
        // A menu at least matches its trigger's width; a scroll bar adds its
        // own column.
        float panelWidth = Math.max(shown[2], 16f + groupWidth + columns * cell + (scroll ? 10 : 0));
        // head is the header band height handed to the sheet and panel; card, 16, is the corner
        // radius of option cells.
        float head = 24f;
        float card = head - 8f;
        float bodyPad = 8f;
        // A flipped panel uses its final height so its bottom edge sits GAP above the trigger.
        if (flip) y = shown[1] - GAP - panelHeight;
        // Pull the menu back from the right edge when it runs off the screen,
        // but never past the left edge.
        if (x + panelWidth > screen.dropRight) x = Math.max(screen.dropLeft, screen.dropRight - panelWidth);

        // Superseded trigger hits from earlier in this frame must not fire
        // beneath the menu, or its clicks never reach the overlay.
        screen.hits.subList(Math.min(screen.drawFirst, screen.hits.size()), screen.hits.size()).clear();
        // What was drawn so far is flushed before the pose is raised by 400 in z, so the flyout
        // lands on top of it.
        g.flush();
        g.pose().pushPose();
        g.pose().translate(0f, 0f, 400f);
        if (screen.pcSkin()) PcSkin.panel(g, x, y, panelWidth, panelHeight, false);
        else {
            GoUi.refSheet(g, x, y, panelWidth, panelHeight, head, screen.frameAt);
            GoUi.refPanel(g, x, y, panelWidth, panelHeight, head, 0f);
        }
        float cursor = y + bodyPad;
        // Wide rows span the inner width, less the scrollbar column when there is one.
        float wideWidth = panelWidth - 16f - (scroll ? 10 : 0);
        for (int i = 0; i < rowsShown; i++) {
            Line line = lines.get(from + i);
            // A line's height beyond ROW is its gap, so the row is pushed down by 0 or 8.
            float rowY = cursor + (height(lines, from + i, i) - RefDrop.ROW);
            // Captions are drawn muted inside the left margin.
            if (!line.head().isEmpty()) {
                screen.refText(g, line.head(), x + bodyPad + 14f, rowY + (RefDrop.ROW - 16f) / 2f,
                    groupWidth - 14f, 16f, screen.mutedColor(), false);
            }
            for (int idx = 0; idx < line.cells().size(); idx++) {
                TabsView.Pill option = line.cells().get(idx);
                // Null cells are only padding from the column-major grid.
                if (option == null) continue;
                // Wide rows start at the body padding; chips are placed after the caption margin,
                // one tile width apart.
                cell(screen, g, block, option,
                    line.wide() ? x + bodyPad : x + bodyPad + groupWidth + idx * cell, rowY,
                    line.wide() ? wideWidth : cell, card, multi, mx, my);
            }
            cursor = rowY + RefDrop.ROW;
        }
        if (scroll) {
            // The track leaves 12px at top and bottom. The thumb shows the visible share of the
            // lines, at least 28px; 4 of 10 lines on a 200px track give 80. maxScroll is above
            // zero here, so the division is defined; from 3 of 6 puts the thumb 60px down.
            float track = panelHeight - 24f;
            float thumb = Math.max(28f, track * rowsShown / lines.size());
            float thumbY = y + 12f + (track - thumb) * from / maxScroll;
            boolean pc = screen.pcSkin();
            GoUi.roundRaw(g, x + panelWidth - 12f, y + 12f, 4f, track, 2f,
                pc ? 863006848 : 352321535);
            GoUi.roundRaw(g, x + panelWidth - 12f, thumbY, 4f, thumb, 2f,
                pc ? -9408384 : 1726997195);
        }
        g.flush();
        g.pose().popPose();
        // Re-register at the trigger's rectangle so this block closes again, and
        // add a wall that swallows every click behind the menu.
        screen.hit(RefDrop.HIT_BASE - screen.dropKeys.indexOf(TabbedScreen.nz(block.style)),
            shown[0], shown[1], shown[2], shown[3], true);
        // A 24000px square from -8000 covers any likely screen position, so a click outside the
        // menu hits the wall.
        screen.hit(RefDrop.HIT_CLOSE, -8000f, -8000f, 24000f, 24000f, true);
        // Remembered so that activate() can keep a multi-select menu open after an option click.
        screen.dropMulti = multi;
    }

    /** A line's height: every line is a 44px row, plus the group gap. */
    private static float height(List<Line> lines, int index, float visibleIndex) {
        // Every line is 44px, plus 8 when it has a gap and is not the first visible line, so a
        // scrolled-to group head does not start with empty space.
        return 44f + (visibleIndex > 0 && lines.get(index).gap() ? 8f : 0f);
    }

    /** Rows that fit the viewport from {@code from} (always at least one). */
    private static int shown(List<Line> lines, int from, float viewport) {
        float used = 0f;
        int count = 0;
        for (int i = from; i < lines.size(); i++) {
            float height = height(lines, i, count);
            // The first row is always taken, even if it is taller than the viewport, so shown()
            // never returns 0 while lines remain.
            if (count > 0 && used + height > viewport) break;
            used += height;
            count++;
        }
        return count;
    }

    private static void cell(GoScreen screen, GuiGraphics g, TabsView.Block block, TabsView.Pill option,
                             float x, float y, float width, float radius, boolean multi, double mx, double my) {
        // Hover uses the fixed row height, not the cell's width alone.
        boolean over = mx >= x && mx < x + width && my >= y && my < y + RefDrop.ROW;
        // Hover animations are keyed by block style and option label, so two options with the same
        // label in one block share a spring.
        float spring = screen.springs.to("drop:" + block.style + ":" + option.label(), over ? 1f : 0f, Springs.GLOW);
        boolean wide = !option.chip();
        // Wide rows are never drawn selected and never get a checkbox.
        boolean selected = !wide && option.primary();
        boolean check = multi && !wide;
        boolean pc = screen.pcSkin();
        // Single-select menus fill the chosen tile; otherwise hover tints it.
        if (selected && !multi) {
            if (pc) PcSkin.chosen(g, x, y, width, 44f);
            else GoUi.picked(g, x, y, width, 44f, radius, 1f);
        } else if (spring > 0.01f) {
            if (pc) PcSkin.hover(g, x, y, width, 44f, spring);
            else GoUi.roundRaw(g, x, y, width, 44f, radius, TabbedScreen.faded(402653183, spring));
        }
        if (check) check(screen, g, x + 14f, y + 12f, selected);

        int color = pc ? (!wide && option.enabled() ? -13092792 : -9408384)
            : wide ? -1494293287 : selected && !multi ? -10848
            : option.enabled() ? -461329 : 1760156869;
        // Text starts 46px in beside a checkbox, 16px otherwise.
        float left = x + (check ? 46 : 16);
        // A right-side summary claims its columns first, so a long left label
        // clips instead of drawing underneath the value.
        float labelRight = x + width - 14f;
        String sub = TabbedScreen.nz(option.sub());
        // The summary is right-aligned to end 14px from the edge, and the label's right bound
        // moves left by its width plus a 14px gap.
        if (!sub.isEmpty()) {
            float subWidth = screen.ui.width(sub, 16f, false);
            screen.refText(g, sub, labelRight - subWidth, y + 14f, subWidth, 16f,
                selected && !multi ? color : screen.mutedColor(), false);
            labelRight -= subWidth + 14f;
        }
        String icon = TabbedScreen.nz(option.icon());
        // A "type:" icon replaces the label with a badge built from the rest of the string.
        if (icon.startsWith("type:")) {
            // A type badge instead of flat text.
            PokemonTags.typeBadge(g, icon.substring(5), left + 14f, y + 22f, 28f);
        } else {
            screen.refText(g, option.label(), left, y + 14f, labelRight - left, 16f, color, false);
        }
        // Only options with a non-negative slot become clickable; disabled ones are registered
        // inactive.
        if (option.slot() >= 0) screen.hit(option.slot(), x, y, width, RefDrop.ROW, option.enabled());
    }

    /** A checkbox: a translucent square with a tick when on. */
    private static void check(GoScreen screen, GuiGraphics g, float x, float y, boolean on) {
        // An alpha tint so the dark base bleeds through.
        try (Theme.Direct ignored = Theme.direct()) {
            GoUi.roundRaw(g, x, y, 20f, 20f, 6f, on ? Theme.argb(0xFFFFFF, 0.72f) : Theme.argb(0x12101E, 0.22f));
            if (on) screen.refIcon(g, "check", x + 2f, y + 2f, 16f, Theme.knob);
        }
    }

    /** Width of the widest option — tiles get one uniform size. */
    private static float widest(GoScreen screen, List<TabsView.Pill> pills) {
        // Options with an icon count as 28px, the badge size, instead of their label; a summary
        // adds its width plus 14.
        float out = 0f;
        for (TabsView.Pill option : pills) {
            if (option.group()) continue; // group captions show in the margin, not in a tile
            String sub = TabbedScreen.nz(option.sub());
            out = Math.max(out, (TabbedScreen.nz(option.icon()).isEmpty() ? screen.ui.width(option.label(), 16f, false) : 28f)
                + (sub.isEmpty() ? 0f : screen.ui.width(sub, 16f, false) + 14f));
        }
        return out;
    }

    /** Handle a click on the trigger or the wall; true when consumed. */
    static boolean activate(GoScreen screen, int id) {
        // A wall click only closes the menu and is consumed.
        if (id == RefDrop.HIT_CLOSE) { screen.dropOpen = ""; return true; }
        // Trigger ids toggle: the open key closes, any other key opens instead. Ids in range but
        // with no known key are still consumed.
        if (id <= RefDrop.HIT_BASE && id > RefDrop.HIT_BASE - 20) {
            int index = RefDrop.HIT_BASE - id;
            if (index < screen.dropKeys.size()) {
                String key = screen.dropKeys.get(index);
                screen.dropOpen = key.equals(screen.dropOpen) ? "" : key;
                screen.dropScroll = 0; // a fresh menu starts at its top
            }
            return true;
        }
        // An option click closes a single-select menu but returns false, so the caller still runs
        // the option; multi menus stay open for more toggles.
        if (id >= 0 && !screen.dropOpen.isEmpty() && !screen.dropMulti) {
            screen.dropOpen = "";
            // fall through so the option's own action still runs
        }
        return false;
    }

    // ——— Forms ———

    /**
     * One label/value row: the label in its column, then a dropdown whose
     * width follows its content. Returns the row's advance.
     */
    static float block(RefBlocks blocks, GuiGraphics g, TabsView.Block block, float x, float y, float width, float rowHeight, double mx, double my, boolean paint) {
        // Rows are always 44px tall; rowHeight only sets how far the caller advances, whichever of
        // the two is larger.
        float height = RefDrop.ROW; // the caller's rowHeight is a spacing unit, not the row's height
        float advance = Math.max(rowHeight, height);
        // With paint off, the call only measures, returning the same advance as a painted row.
        if (!paint) return advance;
        TabbedScreen s = blocks.s;
        float labelX = x;
        float labelWidth = 0f;
        if (!TabbedScreen.nz(block.label).isEmpty()) {
            // Labels take at least labelCol, so the dropdowns in a form line up.
            labelWidth = Math.max(s.ui.width(block.label, 16f, false) + 18f, blocks.labelCol);
            s.refText(g, block.label, labelX, y + (height - 16f) / 2f, labelWidth, 16f, -1494293287, false);
        }
        // The dropdown is at least 220 wide or its widest content plus 70, capped to the width
        // left; width 600, label 120 and widest 180 give min(480, 250) = 250.
        float valueWidth = Math.min(width - labelWidth, Math.max(220f,
            Math.max(RefDrop.widest(s, TabbedScreen.safe(block.pills)), s.ui.width(TabbedScreen.nz(block.value), 16f, false)) + 70f));
        // The value is accented in a multi menu once any option is on.
        drop(s, g, block, x + labelWidth, y, valueWidth, height,
            "multi".equals(block.state) && TabbedScreen.safe(block.pills).stream().anyMatch(TabsView.Pill::primary), mx, my);
        return advance;
    }

    /**
     * A vertical chip column. Five or more options collapse into the compact
     * dropdown instead.
     */
    static void column(GoScreen s, GuiGraphics g, String title, List<TabsView.Pill> pills, float x, float y, float width, float height, float gap, double mx, double my) {
        // Five or more options become a dropdown built from the title and the same pills.
        if (pills.size() >= 5) {
            drop(s, g, TabsView.Block.dropdown(title, pills), x, y, width, height, mx, my);
            return;
        }
        for (int i = 0; i < pills.size(); i++) {
            TabsView.Pill option = pills.get(i);
            // Chips stack at a fixed step of `gap`, which may differ from their height.
            float cellY = y + i * gap;
            if (option.primary()) GoUi.picked(g, x, cellY, width, height, 8f, 1f);
            else GoScreen.panel(g, x, cellY, width, height, 12f, false);
            // The count on the right is sized first; the label fits into the rest.
            float counter = TabbedScreen.nz(option.sub()).isEmpty() ? 0f : s.ui.width(option.sub(), 15.5f, true) + 12f;
            s.ui.text(g, s.ui.fit(option.label(), width - 24f - counter, 15.5f, true), x + 12f,
                cellY + (height - 15.5f) / 2f + 1f, 15.5f, option.primary() ? -10848 : -461329, true);
            if (!TabbedScreen.nz(option.sub()).isEmpty()) {
                s.ui.right(g, option.sub(), x + width - 13f, cellY + (height - 15.5f) / 2f + 1f, 15.5f, -1494293287, true);
            }
            s.hit(option.slot(), x, cellY, width, height, option.enabled());
        }
    }

    /** Wheel scrolls the open flyout; returns true when it consumed the wheel. */
    static boolean scroll(GoScreen screen, double delta) {
        // With no menu open the wheel is left to the caller.
        if (screen.dropOpen.isEmpty()) return false;
        // Wheel down moves one line down; the value may overshoot here and is clamped on the next
        // drops().
        screen.dropScroll += delta < 0 ? 1 : delta > 0 ? -1 : 0;
        return true;
    }
}
