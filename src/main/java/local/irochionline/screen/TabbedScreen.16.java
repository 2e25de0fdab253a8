/*
 * Draws the reference-style layouts of the village tab onto a GuiGraphics. referenceVillage picks
 * a layout from the current segment and from which typed blocks are present, and hands any case it
 * cannot lay out to referenceFallback. referenceVillageCreate lays out a square map beside a side
 * card and a footer card, using four blocks given in a fixed order. Every card or tile is drawn
 * inside a try-with-resources on lift(...), and its Lift undoes that block's pose, fade and
 * entering changes when the block ends. Clickable tiles register their hit area only after their
 * lift has closed.
 */
package local.irochionline.screen;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;

public final class TabbedScreen extends GoScreen {
    /**
     * Its segment() selects which layout referenceVillage draws.
     */
    TabsView view;
    /**
     * referenceVillageCreate sets this and contentHeight to zero, because its fixed layout has
     * nothing to scroll.
     */
    float scroll;
    float contentHeight;
    final RefBlocks blocks = new RefBlocks(this);

    // Restores the pose, fade and entering state that lift(...) changed for one block.
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed;
        private final boolean faded;
        private final boolean wave;
        private final float before;
        /**
         * Read by the caller inside the block; the shop grid passes it to refCard as that card's
         * highlight.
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
            // Batched drawing made under the lifted pose and fade is flushed first, so it is
            // emitted before either of them is undone.
            if (faded) {
                g.flush();
            }
            if (pushed) {
                g.pose().popPose();
            }
            if (faded) {
                // fade is static and shared by every lift. Nested lifts must therefore close in
                // reverse order, which try-with-resources gives, so each one restores the value
                // its parent saw.
                TabbedScreen.fade = before;
                TabbedScreen.unshade();
            }
            if (wave) {
                // Undoes the increment of entering made when a wave lift opened, so the count
                // tracks how many such blocks are still open.
                TabbedScreen.this.entering--;
            }
        }
    }

    /**
     * Takes blocks in a fixed order: map, head, side and foot. head may be null, but side and foot
     * are dereferenced. area caps the square map, and the side and footer cards on the right share
     * its height.
     */
    void referenceVillageCreate(GuiGraphics g, TabsView.Block[] blocks, float left, float top, float area, double mouseX, double mouseY) {
        var map = blocks[0];
        var head = blocks[1];
        var side = blocks[2];
        var foot = blocks[3];
        // With area 710 the map is 708 square, the side card is 540 tall and the footer card is
        // 144 tall.
        float side_sz = Math.min(708, area);
        float px = left + 732;
        float pw = 708;
        float mt = 24;
        float sx = px + mt;
        float sw = pw - mt * 2;
        // Side items start below the top margin, and 46 lower still when a head line takes that
        // space.
        float py = top + mt + (head == null ? 0 : 46);
        float sh = side_sz - 168;
        // Fall back to the plain layout when the side column would not fit into its card.
        float side_hh = villageSide(g, safe(side.items), sx, py, sw, mouseX, mouseY, false);
        // Example: with side_sz 708 and a head, the room is 540 - 24 - 70 = 446, so a column
        // taller than 446.5 falls back. The half pixel absorbs rounding.
        if (side_hh > top + sh - mt - py + 0.5f) {
            referenceFallback(g, left, top, 1440, area, mouseX, mouseY);
            return;
        }
        contentHeight = 0;
        scroll = 0;
        try (var lift = lift(g, -1, left, top, side_sz, side_sz, mouseX, mouseY, true)) {
            referenceMap(g, map, left, top, side_sz, side_sz, mouseX, mouseY);
        }
        try (var lift = lift(g, -1, px, top, pw, sh, mouseX, mouseY, true)) {
            refCard(g, px, top, pw, sh, false);
            if (head != null) {
                String hl = timed(head.label, head.until);
                // The head label is capped at the column width, and its value legend starts 16 to
                // the right of it in whatever width remains.
                float hl_w = Math.min(sw, ui.width(hl, 22, true));
                refText(g, hl, sx, top + mt, sw, 22, 0xfff8f5ef, true);
                refLegend(g, timed(head.value, head.until), sx + hl_w + 16, top + mt + 5, sw - hl_w - 16, RefBlocks.color(head.color, 0xa6eee4d9));
            }
            villageSide(g, safe(side.items), sx, py, sw, mouseX, mouseY, true);
        }
        // The side card ends at top + side_sz - 168, which leaves a 24 gap above this footer card.
        float sy = top + side_sz - 144;
        try (var lift = lift(g, -1, px, sy, pw, 144, mouseX, mouseY, true)) {
            refCard(g, px, sy, pw, 144, false);
            List<TabsView.Pill> pills = safe(foot.pills);
            String fl = timed(foot.label, foot.until);
            String sl = timed(foot.sub, foot.until);
            float[] pill_w = new float[pills.size()];
            float pw_total = 0;
            float psp = 12;
            for (int index = 0; index < pill_w.length; index++) {
                TabsView.Pill pill = pills.get(index);
                // Each pill gets its label width plus 52 of padding, but never less than 200 for a
                // primary pill or 120 for any other.
                pill_w[index] = Math.max(ui.width(nz(pill.label()), 16, false) + 52, pill.primary() ? 200 : 120);
                pw_total += pill_w[index];
            }
            // The status text takes the wider of its label and sub line, capped at 45% of the
            // column (297 when sw is 660).
            float status_w = Math.min(sw * 0.45f, Math.max(ui.width(fl, 29, true), ui.width(sl, 15, false)));
            float avail = sw - (status_w > 0 ? status_w + 24 : 0) - psp * Math.max(0, pill_w.length - 1);
            // Example with sw 660 and status_w 297: avail for three pills is 660 - 321 - 24 = 315.
            // Pills of 200, 200 and 120 total 520, so every pill is scaled by about 0.606; a total
            // of 315 or less keeps scale 1.
            float pill_scale = pw_total > avail ? avail / Math.max(1f, pw_total) : 1f;
            // Pills are placed right to left from the column's right edge, so the last pill sits
            // flush right and the gaps go between pills.
            float pill_x = sx + sw;
            for (int index = pill_w.length - 1; index >= 0; index--) {
                float w = pill_w[index] * pill_scale;
                pill_x -= w;
                refPill(g, pills.get(index), pill_x, sy + 50, w, 44, mouseX, mouseY);
                pill_x -= psp;
            }
            String right = timed(foot.right, foot.until);
            // The right-aligned text is fitted into the width left after the sub line plus a 24
            // gap, so the two do not overlap on the same row.
            if (!right.isEmpty()) ui.right(g, ui.fit(right, sw - (sl.isEmpty() ? 0 : ui.width(sl, 15, false) + 24), 15, false),
                    sx + sw, sy + 22, 15, RefBlocks.color(foot.subColor, 0xa6eee4d9), false);
            // After the loop pill_x is already one gap left of the leftmost pill, so subtracting
            // psp again leaves a 24 gap before the pills. With no pills the label gets the whole
            // column.
            float left_w = (pills.size() > 0 ? pill_x - psp : pill_x) - sx;
            int fc = RefBlocks.color(foot.color, 0xfff8f5ef);
            // Without a sub line the label is drawn alone, lower down; otherwise the sub line sits
            // above the label.
            if (sl.isEmpty()) refText(g, fl, sx, sy + 57.5f, left_w, 29, fc, true);
            else {
                refText(g, sl, sx, sy + 30, left_w, 15, 0xa6eee4d9, false);
                refText(g, fl, sx, sy + 60, left_w, 29, fc, true);
            }
        }
    }

    /**
     * Chooses a layout in a fixed order of checks and returns after the first one that applies. A
     * land-state map takes the land layout for every segment except segment 1 with an upgrades
     * block, so segments 2 to 6 are reached only when the map is absent or not in land state.
     */
    void referenceVillage(GuiGraphics g, float left, float top, double mouseX, double mouseY) {
        var map = refFirst("territory");
        var list = refRows();
        // An empty block without a directory block always falls back, whatever the segment.
        if (refFirst("empty") != null && refFirst("reference_directory") == null) {
            referenceFallback(g, left, top, 1440, 710, mouseX, mouseY);
            return;
        }
        boolean land = map != null && "land".equals(map.state);
        // Outside segment 5, places or action-bar blocks on a non-land map also force the
        // fallback, so segment 0 below never has them.
        if (view.segment() != 5 && !land
                && (refFirst("places") != null || refFirst("actionbar") != null)) {
            referenceFallback(g, left, top, 1440, 710, mouseX, mouseY);
            return;
        }
        // The map fills the left 708 of the 1440 width, and a card at left + 732 fills the rest
        // after a 24 gap.
        if (view.segment() == 0 && map != null && !"land".equals(map.state)) {
            try (var lift = lift(g, -1, left, top, 708, 710, mouseX, mouseY, true)) {
                referenceMap(g, map, left, top, 708, 710, mouseX, mouseY);
            }
            try (var lift = lift(g, -1, left + 732, top, 708, 710, mouseX, mouseY, true)) {
                refCard(g, left + 732, top, 708, 710, false);
                var stage = refFirst("stage");
                if (stage != null) {
                    refText(g, stage.label, left + 760, top + 28, 652, 15, 0xa6eee4d9, false);
                    refText(g, stage.value, left + 760, top + 63, 652, 43, 0xfff8f5ef, true);
                }
                var ps = refPills();
                if (!ps.isEmpty()) {
                    refPill(g, ps.getFirst(), left + 760, top + 139, 218, 44, mouseX, mouseY);
                }
                var text = refFirst("text");
                if (text != null) {
                    refText(g, text.value, left + 760, top + 214, 652, 19, 0xa6eee4d9, false);
                }
                // The heading text is fixed; the badge found below adds its details beside it.
                refHeading(g, "마을원", left + 760, top + 268, 652);
                var badge = refBlocks().stream()
                        .filter(b -> ("section".equals(b.type) || "label".equals(b.type))
                                && nz(b.label).startsWith("마을원"))
                        .findFirst().orElse(null);
                if (badge != null) {
                    float label_w = ui.width("마을원", 22, true);
                    // substring(3) drops the 3-character heading prefix, and runs of two or more
                    // spaces become " · ". For example "마을원 A  B" shows as "A · B", starting 16
                    // past the heading's bold width.
                    refText(g, badge.label.substring(3).strip().replaceAll(
                                    "\\s{2,}", " · "), left + 776 + label_w,
                            top + 273, 636 - label_w, 15, 0xa6eee4d9, false);
                }
                // Nodes from every tray block are joined in block order, and only the first 10 are
                // drawn.
                List<TabsView.Node> nodes = new ArrayList<>();
                for (var tray : refBlocks()) {
                    if ("tray".equals(tray.type)) {
                        nodes.addAll(safe(tray.nodes));
                    }
                }
                for (int index = 0; index < Math.min(10, nodes.size()); index++) {
                    var node = nodes.get(index);
                    // Grid of 5 columns at a 131 pitch and rows at a 102 pitch; index 7 lands in
                    // column 2, row 1, at x = left + 1022 and y = top + 417.
                    float x = left + 760 + (index % 5) * (120 + 11);
                    float y = top + 315 + (index / 5) * 102;
                    // A node without a slot (negative) is lifted with -1 and gets no hit area.
                    try (var nodeLift = lift(g, node.slot() >= 0
                            ? enc(node.slot(), node.variant()) : -1, x, y, 120, 94,
                            mouseX, mouseY, false)) {
                        refPic(g, node.pic(), x + 31, y, 58);
                        refCenter(g, node.label(), x + 2, y + 66, 117, 15, 0xfff8f5ef, false);
                    }
                    // The hit uses the same encoded id and rectangle as the lift, and is
                    // registered after the lift is closed.
                    if (node.slot() >= 0) {
                        hit(enc(node.slot(), node.variant()), x, y, 120, 94, true);
                    }
                }
                // Rows stack every 46 from top + 548 with no cap on their count.
                for (int index = 0; index < list.size(); index++) {
                    refRow(g, list.get(index), left + 760, top + 548 + index * 46, 652, 46, mouseX, mouseY);
                }
            }
            return;
        }
        if (view.segment() == 1 && refFirst("reference_upgrades") != null) {
            referenceUpgrades(g, left, top, mouseX, mouseY);
            return;
        }
        if (map != null && "land".equals(map.state)) {
            try (var lift = lift(g, -1, left, top, 708, 710, mouseX, mouseY, true)) {
                referenceMap(g, map, left, top, 708, 710, mouseX, mouseY);
            }
            var upgradeTabs = refFirst("reference_upgrade_tabs");
            if (upgradeTabs != null) {
                refChips(g, safe(upgradeTabs.pills), left + 732, top, 708, mouseX, mouseY);
            }
            // Upgrade tab chips take the first 60 of the right column, so the list starts lower
            // when they exist.
            float contentTop = upgradeTabs != null ? top + 60 : top;
            var primary = actionBar();
            // Rows from all list blocks are joined into one list. The list ends at top + 540 when
            // an action bar follows, leaving a 24 gap above the 146-tall action card that ends at
            // top + 710.
            refList(g, refBlocks().stream().filter(b -> "list".equals(b.type))
                            .flatMap(b -> safe(b.rows).stream()).toList(), left + 732, contentTop, 708,
                    (primary != null ? top + 540 : top + 710) - contentTop, mouseX, mouseY);
            if (primary != null) {
                try (var lift = lift(g, -1, left + 732, top + 564, 708, 146, mouseX, mouseY, true)) {
                    refCard(g, left + 732, top + 564, 708, 146, false);
                    refText(g, primary.sub, left + 760, top + 594, 380, 15, 0xa6eee4d9, false);
                    refText(g, primary.label, left + 760, top + 624, 380, 29, 0xfff8f5ef, true);
                    if (!safe(primary.pills).isEmpty()) {
                        refPill(g, primary.pills.getFirst(), left + 1160, top + 614, 252, 44, mouseX, mouseY);
                    }
                }
            }
            return;
        }
        if (view.segment() == 2) {
            var input = refFirst("input");
            var lists = refBlocks().stream().filter(b -> "list".equals(b.type)).toList();
            // The roster-styled list holds the people; without one, the first list is used, and
            // null means there are no lists at all.
            var people = lists.stream().filter(b -> "roster".equals(b.style)).findFirst().orElse(lists.isEmpty() ? null : lists.getFirst());
            var pending = lists.stream().filter(b -> "waiting".equals(b.style)).findFirst().orElse(null);
            var side = refFirst("reference_people_side");
            var filters = refBlocks().stream().filter(b -> "pills".equals(b.type) && b.pills != null
                    && b.pills.stream().anyMatch(TabsView.Pill::chip)).findFirst().orElse(null);
            if (filters != null) {
                refChips(g, filters.pills, left, top, 900, mouseX, mouseY);
            }
            // A list-less people view draws an empty list and skips the empty-state icon; the icon
            // shows only when a people list exists with no rows.
            var rows = people == null ? List.<TabsView.Row>of() : safe(people.rows);
            refList(g, rows, left, top + 70, 900, 640, mouseX, mouseY);
            if (rows.isEmpty() && people != null) {
                try (var lift = lift(g, -1, left, top + 70, 900, 640, mouseX, mouseY, true)) {
                    refIcon(g, "people", left + 430, top + 330, 40, 0x80e9dcc5);
                    refCenter(g, nz(people.label), left, top + 384, 900, 16, 0xa6eee4d9, false);
                }
            }
            try (var lift = lift(g, -1, left + 924, top + 70, 516, 230, mouseX, mouseY, true)) {
                titledCard(g, side != null ? side.label : "마을원 초대", left + 924, top + 70, 516, 230, 340);
                if (side != null && !nz(side.value).isEmpty()) {
                    ui.right(g, side.value, left + 1412, top + 100, 16, 0xa6eee4d9, false);
                }
                // The input field is drawn only together with an invite or add pill. Otherwise the
                // sub text moves up from top + 232 to top + 160 to take its place.
                var direct_invite = refPills().stream().filter(pill -> pill.label().equals("초대")
                        || pill.label().equals("추가")).findFirst().orElse(null);
                if (input != null && !safe(input.fields).isEmpty() && direct_invite != null) {
                    refField(g, input.fields.getFirst(), left + 952, top + 160, 346, 44, mouseX, mouseY);
                    refPill(g, direct_invite, left + 1310, top + 160, 102, 44, mouseX, mouseY);
                }
                refText(g, side != null ? side.sub : "수락하면 마을원으로 합류합니다.", left + 952,
                        direct_invite != null ? top + 232 : top + 160, 460, 15, 0xa6eee4d9, false);
            }
            try (var lift = lift(g, -1, left + 924, top + 320, 516, 390, mouseX, mouseY, true)) {
                titledCard(g, "수락 대기", left + 924, top + 320, 516, 390, 460);
                var waiting = pending == null ? List.<TabsView.Row>of() : safe(pending.rows);
                if (waiting.isEmpty()) {
                    refText(g, "수락을 기다리는 초대가 없습니다.", left + 952, top + 398, 460, 15, 0xa6eee4d9, false);
                }
                // Waiting rows stack every 62 with no cap, and start where the empty message would
                // be.
                float y = top + 398;
                for (var row : waiting) {
                    refRow(g, row, left + 952, y, 460, 62, mouseX, mouseY);
                    y += 62;
                }
            }
            // The pager is the first pills block with a pill whose label contains "이전". It is
            // centred at left + 450, the middle of the 900-wide list.
            var pager = refBlocks().stream().filter(b -> "pills".equals(b.type) && b.pills != null
                    && b.pills.stream().anyMatch(p -> p.label().contains("이전"))).findFirst().orElse(null);
            pagerCenter(g, pager, left + 450, top + 656, mouseX, mouseY);
            return;
        }
        if (view.segment() == 3) {
            referenceFallback(g, left, top, 1440, 710, mouseX, mouseY);
            return;
        }
        if (view.segment() == 6) {
            // Settings layout is drawn by RefVillage with this screen passed in.
            RefVillage.settings(this, g, left, top, mouseX, mouseY);
            return;
        }
        if (view.segment() == 5) {
            // Segment 5 was exempt from the earlier places and action-bar check, so it reaches
            // here and falls back only when no directory block exists.
            var directory = refFirst("reference_directory");
            if (directory != null) {
                referenceDirectory(g, directory, left, top, mouseX, mouseY);
                return;
            }
            referenceFallback(g, left, top, 1440, 710, mouseX, mouseY);
            return;
        }
        if (view.segment() == 4) {
            var intro = refFirst("reference_shop_intro");
            if (intro != null) {
                try (var lift = lift(g, -1, left, top, 1440, 222, mouseX, mouseY, true)) {
                    titledCard(g, intro.label, left, top, 1440, 222, 700);
                    refText(g, intro.sub, left + 28, top + 58, 900, 15, 0xa6eee4d9, false);
                    ui.right(g, intro.value, left + 1412, top + 28, 17, 0xfff8f5ef, false);
                    List<TabsView.Field> fields = safe(intro.fields);
                    List<TabsView.Pill> pills = safe(intro.pills);
                    // Up to two fields are drawn at a 60 pitch, each paired with the pill at the
                    // same index when that pill exists.
                    for (int i = 0; i < Math.min(2, fields.size()); i++) {
                        refField(g, fields.get(i), left + 28, top + 94 + i * 60, 1180, 44, mouseX, mouseY);
                        if (i < pills.size()) refPill(g, pills.get(i), left + 1228, top + 94 + i * 60, 184, 44, mouseX, mouseY);
                    }
                }
                try (var lift = lift(g, -1, left, top + 246, 1440, 464, mouseX, mouseY, true)) {
                    refCard(g, left, top + 246, 1440, 464, false);
                    TabsView.Row newShop = null;
                    TabsView.Row stored = null;
                    List<TabsView.Row> shops = new ArrayList<>();
                    // Rows are split by name. If a name repeats, the last matching row wins for
                    // the new-shop and stored slots; every other row is a shop.
                    for (var row : list) {
                        if ("새 상점".equals(row.name())) newShop = row;
                        else if ("보관 중인 매물".equals(row.name())) stored = row;
                        else shops.add(row);
                    }
                    refHeading(g, "설치한 상점", left + 28, top + 270, 600);
                    if (newShop != null) {
                        refText(g, newShop.value(), left + 44 + ui.width("설치한 상점", 22, true), top + 275, 200, 15, 0xa6eee4d9, false);
                    }
                    if (stored != null) {
                        String btn = "보관 중인 매물 " + stored.value();
                        float btnW = ui.width(btn, 16, false) + 40;
                        // The stored button is right-aligned to left + 1412 and sized to its text
                        // plus 40. It is active only when the stored row has a slot.
                        refButton(g, btn, stored.slot(), left + 1412 - btnW, top + 262, btnW, 40, false, stored.slot() >= 0, mouseX, mouseY);
                    }
                    List<TabsView.Row> all = new ArrayList<>(shops);
                    // The add card goes after the shops, and only when the new-shop row has a pill
                    // label.
                    if (newShop != null && !nz(newShop.pill()).isEmpty()) all.add(newShop);
                    for (int i = 0; i < all.size(); i++) {
                        var row = all.get(i);
                        // Grid of 4 columns at a 350 pitch and rows at a 124 pitch; i = 5 gives x
                        // = left + 378 and y = top + 442.
                        float x = left + 28 + (i % 4) * 350;
                        float y = top + 318 + (i / 4) * 124;
                        float ww = 334;
                        float hh = 112;
                        boolean add_card = row == newShop;
                        // The add card never takes a card-wide hit. Its button uses pillSlot
                        // instead, and disabled or slotless shops stay inert.
                        boolean hit = !add_card && row.slot() >= 0 && row.enabled();
                        try (var cardLift = lift(g, hit ? row.slot() : -1, x, y, ww, hh, mouseX, mouseY, true)) {
                            refCard(g, x, y, ww, hh, cardLift.glow);
                            if (add_card) {
                                refIcon(g, "plus", x + 24, y + 20, 22, 0xa6eee4d9);
                                refText(g, "새 상점", x + 58, y + 20, 250, 19, 0xfff8f5ef, false);
                                float pill_w = ui.width(row.pill(), 16, false) + 40;
                                refText(g, row.desc(), x + 24, y + 68, ww - pill_w - 56, 14, 0xa6eee4d9, false);
                                refButton(g, row.pill(), row.pillSlot(), x + ww - 24 - pill_w,
                                        y + hh - 52, pill_w, 38, true, row.pillSlot() >= 0,
                                        mouseX, mouseY);
                            } else {
                                refIcon(g, "shop", x + 24, y + 20, 22, 0xffeed4a6);
                                refText(g, row.name(), x + 58, y + 20, 250, 19, 0xfff8f5ef, false);
                                refText(g, row.desc(), x + 24, y + 54, 286, 14, 0xa6eee4d9, false);
                                refText(g, "관리 ›", x + 24, y + 80, 286, 14, 0xc8e9dcc5, false);
                            }
                        }
                        if (hit) hit(row.slot(), x, y, ww, hh, true);
                    }
                }
            } else {
                // Without an intro block the shop rows are shown as a plain list over the whole
                // area.
                refList(g, list, left, top, 1440, 710, mouseX, mouseY);
            }
            return;
        }
        // Any segment not handled above, or segment 1 without an upgrades block on a non-land map,
        // ends here.
        referenceFallback(g, left, top, 1440, 710, mouseX, mouseY);
    }
}
