/*
 * Draws several reference pages of a tabbed screen in fixed layouts 1440 units wide: a vault
 * history table, an upgrades page with a vault card and upgrade cards, a village directory, and a
 * shop page. Each method finds TabsView blocks by key, type or style through refFirst and
 * refBlocks, and passes the drawing to shared helpers such as refText, refCard, refPill and
 * refField. Panels sit inside try-with-resources on Lift, so any pose push, fade or entering wave
 * that lift applied is undone in a fixed order when the block ends, even if drawing throws.
 * Clickable directory rows register their hit areas after their lift has closed.
 */
package local.irochionline.screen;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.gui.GuiGraphics;

public final class TabbedScreen extends GoScreen {
    /**
     * Set to zero by referenceVaultHistory, whose rows are shrunk to fit the given height rather
     * than scrolled.
     */
    float scroll;
    float contentHeight;

    /** Undoes what lift() applied (pose push, fade, entering wave) when the block closes. */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed;
        private final boolean faded;
        private final boolean wave;
        private final float before;
        /**
         * Hover glow computed by lift; referenceDirectory reads it for rows that have a slot.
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

        /**
         * The order matters: buffered draws are flushed while the faded state and pushed pose
         * still apply, then the pose is popped, then the saved fade is restored and shading is
         * cleared. The entering counter is decremented only if lift raised it, which keeps nested
         * lifts balanced.
         */
        @Override
        public void close() {
            if (faded) {
                g.flush();
            }
            if (pushed) {
                g.pose().popPose();
            }
            if (faded) {
                fade = before;
                unshade();
            }
            if (wave) {
                entering--;
            }
        }
    }

    /**
     * The table has a header of three columns and a divider, then one line per row. Rows share the
     * height left after 122 units of header, card margin and pager, with at most 58 units each.
     */
    void referenceVaultHistory(GuiGraphics g, TabsView.Block block, float x, float y, float h, double mx, double my) {
        scroll = 0;
        contentHeight = 0;
        refCard(g, x, y, 1440, h - 58, false);
        refText(g, "\uc774\ub984", x + 24, y + 18, 330, 16, -1494293287, false);
        refText(g, "\ub0b4\uc5ed \u00b7 \uc77c\uc2dc", x + 380, y + 18, 660, 16, -1494293287, false);
        ui.right(g, "\uae08\uc561", x + 1416, y + 18, 16, -1494293287, false);
        GoUi.rectRaw(g, x + 20, y + 47, 1400, 1, 419430399);
        List<TabsView.Row> rows = safe(block.rows);
        // Example: with h = 700 and 10 rows, (700 - 122) / 10 = 57.8, so rows are 57.8 high; with
        // 5 rows 115.6 is capped to 58. An empty list divides by 1, and the loop does not run.
        float rowH = Math.min(58, (h - 122) / Math.max(1, rows.size()));
        for (int i = 0; i < rows.size(); i++) {
            TabsView.Row row = rows.get(i);
            float rowY = y + 54 + i * rowH;
            refText(g, row.name(), x + 24, rowY + (rowH - 19) / 2, 330, 19, -461329, false);
            refText(g, row.desc(), x + 380, rowY + (rowH - 17) / 2, 660, 17, -1494293287, false);
            ui.right(g, row.value(), x + 1416, rowY + (rowH - 19) / 2, 19, rgb(row.valueColor(), -461329), false);
            // A separator is drawn between rows only, never under the last one.
            if (i + 1 < rows.size()) {
                GoUi.rectRaw(g, x + 24, rowY + rowH - 1, 1392, 1, 234881023);
            }
        }
        // With no rows, the block's value text is centred in the card instead.
        if (rows.isEmpty()) {
            refCenter(g, block.value, x, y + (h - 58) / 2, 1440, 20, -1494293287, false);
        }
        // The pager is the first block anywhere on the page that has a pill whose label contains
        // the fixed escaped text. It may be null, and is centred on the table's midpoint, x + 720.
        TabsView.Block pager = refBlocks().stream()
                .filter(candidate -> safe(candidate.pills).stream().anyMatch(pill -> pill.label().contains("\ub2e4\uc74c")))
                .findFirst().orElse(null);
        pagerCenter(g, pager, x + 720, y + h - 40, mx, my);
    }

    /**
     * Lays out an optional chip row, a vault card 236 high, and then up to five upgrade cards in
     * one row.
     */
    void referenceUpgrades(GuiGraphics g, float x, float y, double mx, double my) {
        TabsView.Block tabs = refFirst("reference_upgrade_tabs");
        float contentY = y;
        if (tabs != null) {
            List<TabsView.Pill> pills = safe(tabs.pills);
            refChips(g, pills, x, y, 1440, mx, my);
        } else {
            // With no tab chips, contentY moves up by 62, so the vault card, drawn at contentY +
            // 62, starts exactly at y.
            contentY = y - 62;
        }
        float vaultH = 236;
        TabsView.Block vault = refFirst("reference_vault");
        if (vault != null) {
            try (Lift ignored = lift(g, -1, x, contentY + 62, 1440, vaultH, mx, my, true)) {
                titledCard(g, vault.label, x, contentY + 62, 1440, vaultH, 480);
                float btnY = titleTool(contentY + 62);
                if (!nz(vault.right).isBlank()) {
                    refButton(g, vault.right, vault.rightSlot, x + 348, btnY, 164, 44, false, vault.rightSlot >= 0, mx, my);
                }
                refText(g, vault.value, x + 28, contentY + 130, 480, 36, -461329, true);
                List<String> lines = ui.wrap(nz(vault.sub), 480, 15, false);
                for (int i = 0; i < Math.min(2, lines.size()); i++) {
                    refText(g, lines.get(i), x + 28, contentY + 200 + i * 24, 480, 15, -1494293287, false);
                }
                List<TabsView.Pill> pills = safe(vault.pills);
                // Pills are 120 wide with 12 between them, right-aligned to x + 1412. Example: 3
                // pills need 3*120 + 2*12 = 384, so the field gets 852 - 384 - 16 = 452 and the
                // pills start at x + 1028. With no pills the field gets 836.
                float needed = pills.size() * 120 + Math.max(0, pills.size() - 1) * 12;
                float fieldW = 852 - needed - 16;
                if (!safe(vault.fields).isEmpty()) {
                    refField(g, vault.fields.getFirst(), x + 560, btnY, fieldW, 44, mx, my);
                }
                float px = x + 1412 - needed;
                for (int i = 0; i < pills.size(); i++) {
                    // The step of 132 is pill width plus gap, so the last pill ends exactly at x +
                    // 1412.
                    refPill(g, pills.get(i), px + i * 132, btnY, 120, 44, mx, my);
                }
                List<TabsView.Row> rows = safe(vault.rows);
                if (rows.isEmpty()) {
                    refText(g, "\uc544\uc9c1 \uae08\uace0 \uae30\ub85d\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", x + 560, contentY + 160, 852, 15, -1494293287, false);
                }
                // At most four history rows are shown, and a divider goes only between the shown
                // rows.
                for (int i = 0; i < Math.min(4, rows.size()); i++) {
                    TabsView.Row row = rows.get(i);
                    float rowY = contentY + 152 + i * 34;
                    refText(g, row.name(), x + 560, rowY, 230, 16, -461329, false);
                    refText(g, row.desc(), x + 800, rowY + 1, 420, 14, -1494293287, false);
                    ui.right(g, row.value(), x + 1412, rowY, 16, rgb(row.valueColor(), -461329), false);
                    if (i < Math.min(4, rows.size()) - 1) GoUi.rectRaw(g, x + 560, rowY + 27, 852, 1, 201326591);
                }
            }
        }
        TabsView.Block apply = refFirst("reference_upgrades");
        List<TabsView.Row> rows = apply == null ? List.of() : safe(apply.rows);
        // The card count is the row count clamped to 1..5. Example: 3 rows give cardW = (1440 -
        // 2*24) / 3 = 464. Zero rows still give 1, but the loop also checks rows.size(), so no
        // card is drawn.
        int active = Math.max(1, Math.min(5, rows.size()));
        float gap = 24;
        float cardW = (1440 - gap * (active - 1)) / active;
        float cardH = 388;
        // cardY always leaves room for the vault height, even when no vault block exists.
        float cardY = contentY + vaultH + 86;
        for (int i = 0; i < active && i < rows.size(); i++) {
            TabsView.Row row = rows.get(i);
            float cardX = x + i * (cardW + gap);
            try (Lift ignored = lift(g, -1, cardX, cardY, cardW, cardH, mx, my, true)) {
                refCard(g, cardX, cardY, cardW, cardH, false);
                // An empty icon name falls back to "sparkles".
                refIcon(g, nz(row.icon()).isEmpty() ? "sparkles" : row.icon(), cardX + 28, cardY + 28, 26, -1125210);
                refText(g, row.name(), cardX + 66, cardY + 30, cardW - 170, 20, -461329, true);
                if (!nz(row.badge()).isEmpty()) {
                    ui.right(g, row.badge(), cardX + cardW - 28, cardY + 33, 14, -1494293287, false);
                }
                List<String> desc = ui.wrap(nz(row.desc()), cardW - 56, 14, false);
                for (int i2 = 0; i2 < Math.min(2, desc.size()); i2++) {
                    refText(g, desc.get(i2), cardX + 28, cardY + 78 + i2 * 22, cardW - 56, 14, -1494293287, false);
                }
                refText(g, row.value(), cardX + 28, cardY + 146, cardW - 56, 26, -461329, true);
                if (!nz(row.valueLabel()).isEmpty()) {
                    refText(g, row.valueLabel(), cardX + 28, cardY + 192, cardW - 56, 15, -806296371, false);
                }
                // A badge such as "3 / 5" is drawn as a segmented progress bar.
                Matcher progress = Pattern
                        .compile("(\\d+)\\s*/\\s*(\\d+)").matcher(nz(row.badge()));
                // Example: badge "3 / 5" gives level 3 and total 5. On a 464-wide card each
                // segment is (408 - 24) / 5 = 76.8 wide, and the first three use the filled
                // colour. A total of 0 is raised to 1, and a level above the total fills every
                // segment.
                if (progress.find()) {
                    int level = Integer.parseInt(progress.group(1));
                    int total = Math.max(1, Integer.parseInt(progress.group(2)));
                    float segmentGap = 6;
                    float segmentW = (cardW - 56 - segmentGap * (total - 1)) / total;
                    for (int segment = 0; segment < total; segment++) {
                        float segmentX = cardX + 28 + segment * (segmentW + segmentGap);
                        GoUi.roundRaw(g, segmentX, cardY + 236, segmentW, 6, 3,
                                segment < level ? -521877611 : 602329515);
                    }
                }
                // The action button sits 72 above the card's bottom edge and is enabled only when
                // the row has a non-negative pill slot.
                if (!nz(row.pill()).isEmpty()) {
                    refButton(g, row.pill(), row.pillSlot(), cardX + 28, cardY + cardH - 72, cardW - 56, 44, row.primary(), row.pillSlot() >= 0, mx, my);
                }
            }
        }
    }

    /**
     * The "alliance" style draws a village table with a detail panel and returns early; any other
     * style is handed to RefVillage.finder. The chips and the optional search field are drawn in
     * both cases.
     */
    void referenceDirectory(GuiGraphics g, TabsView.Block block, float x, float y, double mx, double my) {
        List<TabsView.Pill> filters = safe(block.pills);
        refChips(g, filters, x, y, 1440, mx, my);
        TabsView.Block search = refFirst("input");
        if (search != null && !safe(search.fields).isEmpty()) {
            refField(g, search.fields.getFirst(), x, y + 66, 420, 44, mx, my);
        }
        if ("alliance".equals(block.style)) {
            // Table rows come from the first block of type "list" on the page.
            TabsView.Block team = refBlocks().stream().filter(b -> "list".equals(b.type)).findFirst().orElse(null);
            List<TabsView.Row> rows = team == null ? List.of() : safe(team.rows);
            if (team != null) {
                try (Lift ignored = lift(g, -1, x + 445, y + 81, 400, 16, mx, my, true)) {
                    refText(g, team.label, x + 445, y + 81, 400, 16, -1494293287, false);
                }
            }
            float tableY = y + 132;
            float tableH = 584;
            // Column offsets and widths for the two value columns; each header label and a row's
            // first two spans are centred in the same cell.
            float[] column = {600, 780};
            float[] valueWidth = {160, 160};
            String[] labels = {"\ub9c8\uc744\uc6d0", "\ub545"};
            try (Lift ignored = lift(g, -1, x, tableY, 972, tableH, mx, my, true)) {
                refCard(g, x, tableY, 972, tableH, false);
                refText(g, "\ub9c8\uc744", x + 24, tableY + 16, 250, 14, -1494293287, false);
                refText(g, "\uc0c1\ud0dc", x + 280, tableY + 16, 270, 14, -1494293287, false);
                for (int i = 0; i < labels.length; i++) {
                    refCenter(g, labels[i], x + column[i], tableY + 16, valueWidth[i], 14, -1494293287, false);
                }
                for (int i = 0; i < rows.size(); i++) {
                    TabsView.Row row = rows.get(i);
                    // Rows are 68 high, starting 44 below the table top under the header line.
                    float rowY = tableY + 44 + i * 68;
                    // Local hover test, used only for rows without a slot, because those get no
                    // glow from lift.
                    boolean hovered = mx >= x && mx < x + 972 && my >= rowY && my < rowY + 68;
                    String tag = nz(row.tag());
                    try (Lift hover = lift(g, row.slot() >= 0 ? row.slot() : -1, x, rowY, 972, 68, mx, my, false, false)) {
                        // The selection highlight animates on a spring keyed by row name, towards
                        // 1 when the tag contains "selected". Hover glow for rows without a slot
                        // uses a spring keyed by index.
                        float selected = springs.to("village:pick:" + row.name(), tag.contains("selected") ? 1.0F : 0.0F, Springs.GLOW);
                        float glow = row.slot() >= 0 ? hover.glow : springs.to("village:" + i, hovered ? 1.0F : 0.0F, Springs.GLOW);
                        // Overlays are skipped once the springs fall to 0.01 or below, so settled
                        // rows draw nothing extra.
                        if (selected > 0.01F) {
                            GoUi.roundRaw(g, x + 1, rowY, 970, 68, 0, faded(418373055, selected));
                        }
                        if (glow > 0.01F) {
                            GoUi.roundRaw(g, x + 1, rowY, 970, 68, 0, faded(218103807, glow));
                        }
                        refText(g, row.name(), x + 24, rowY + 10, 240, 21, -461329, false);
                        refText(g, row.desc(), x + 24, rowY + 39, 240, 14, -1494293287, false);
                        // Rows whose tag contains "request" draw their status text in the
                        // highlight colour.
                        boolean request = tag.contains("request");
                        refText(g, nz(row.valueLabel()), x + 280, rowY + 25, 270, 16,
                                request ? -1125210 : -420288553, false);
                        List<TabsView.Span> spans = safe(row.spans());
                        for (int i2 = 0; i2 < 2 && i2 < spans.size(); i2++) {
                            refCenter(g, spans.get(i2).text(), x + column[i2], rowY + 24,
                                    valueWidth[i2], 18, -461329, false);
                        }
                        GoUi.rectRaw(g, x + 1, rowY + 67, 970, 1, 201326591);
                    }
                    // The hit area is registered after the row's Lift has closed, and only for
                    // rows with a slot.
                    if (row.slot() >= 0) {
                        hit(row.slot(), x, rowY, 972, 68, true);
                    }
                }
                // The empty-list message sits near the vertical middle of the 584-high table.
                if (rows.isEmpty()) {
                    refCenter(g, "\ub3d9\ub9f9 \ub9c8\uc744\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", x, tableY + 268, 972, 16, -1494293287, false);
                }
                // Here the pager is found by the "reference-pager" style and placed at the table's
                // horizontal centre, 532 below its top.
                TabsView.Block pager = refBlocks().stream()
                        .filter(candidate -> "reference-pager".equals(candidate.style))
                        .findFirst().orElse(null);
                pagerCenter(g, pager, x + 486, tableY + 532, mx, my);
            }
            try (Lift ignored = lift(g, -1, x + 1000, tableY, 440, tableH, mx, my, true)) {
                refCard(g, x + 1000, tableY, 440, tableH, false);
                TabsView.Block detail = refFirst("reference_village_detail");
                if (detail != null) {
                    refText(g, detail.label, x + 1028, tableY + 28, 384, 28, -461329, false);
                    refText(g, detail.sub, x + 1028, tableY + 72, 384, 15, -1494293287, false);
                    if (!nz(detail.right).isEmpty()) {
                        refText(g, detail.right, x + 1028, tableY + 100, 384, 15, -806296371, false);
                    }
                    // An empty description is replaced by a fixed placeholder, drawn in a dimmer
                    // colour than real text; at most two wrapped lines are shown.
                    List<String> info = ui.wrap(nz(detail.value).isEmpty() ? "\uc18c\uac1c \uc5c6\uc74c" : detail.value, 384, 16, false);
                    for (int i = 0; i < Math.min(2, info.size()); i++) {
                        refText(g, info.get(i), x + 1028, tableY + 136 + i * 24, 384, 16,
                                nz(detail.value).isEmpty() ? -2132157243 : -420288553, false);
                    }
                    RefVillage.buttons(this, g, detail, x + 1028, tableY + 518, 384, 54, mx, my);
                }
            }
            return;
        }
        RefVillage.finder(this, g, x, y, mx, my);
    }

    /**
     * Draws the shop's item list and, when the shop block has fields, a management panel on the
     * left that the list moves over for.
     */
    void referenceShopPage(GuiGraphics g, float x, float y, double mx, double my) {
        TabsView.Block shop = refFirst("reference_shop");
        List<TabsView.Pill> pills = safe(shop.pills);
        boolean master = !safe(shop.fields).isEmpty();
        TabsView.Pill cancel = null;
        TabsView.Pill custom = null;
        TabsView.Pill reset = null;
        TabsView.Pill delete = null;
        // Pills are sorted by role in priority order: danger means delete, otherwise primary means
        // reset, otherwise a label containing the fixed escaped text means cancel, and anything
        // else is custom. A later pill of the same role replaces an earlier one.
        for (TabsView.Pill pill : pills) {
            if (pill.danger()) {
                delete = pill;
            } else if (pill.primary()) {
                reset = pill;
            } else if (pill.label().contains("\uc774\ub984")) {
                cancel = pill;
            } else {
                custom = pill;
            }
        }
        // In master mode the 440-wide panel and a 24 gap take 464 units, leaving 1440 - 464 = 976
        // for the list.
        float listX = master ? x + 464 : x;
        float listW = master ? 976 : 1440;
        if (master) {
            try (Lift ignored = lift(g, -1, x, y, 440, 710, mx, my, true)) {
                titledCard(g, "\uc0c1\uc810 \uc774\ub984", x, y, 440, 710, 384);
                refField(g, shop.fields.getFirst(), x + 28, y + 70, 264, 44, mx, my);
                if (cancel != null) {
                    refPill(g, cancel, x + 304, y + 70, 108, 44, mx, my);
                }
                refText(g, "\ube44\uc6b0\uba74 \uae30\ubcf8 \uc774\ub984\uc73c\ub85c \ub3cc\uc544\uac11\ub2c8\ub2e4.", x + 28, y + 130, 384, 14, -1494293287, false);
                GoUi.rectRaw(g, x + 28, y + 176, 384, 1, 352321535);
                refHeading(g, "NPC \uc790\ub9ac", x + 28, y + 200, 384);
                refText(g, nz(shop.sub).isEmpty() ? "\uc790\ub9ac\ub97c \uc544\uc9c1 \ubaa8\ub985\ub2c8\ub2e4." : shop.sub, x + 28, y + 238, 384, 15, -1494293287, false);
                if (custom != null) {
                    refPill(g, custom, x + 28, y + 276, 384, 44, mx, my);
                }
                refText(g, "\uc9c0\uae08 \uc11c \uc788\ub294 \uc790\ub9ac\ub85c NPC\ub97c \uc62e\uae41\ub2c8\ub2e4.", x + 28, y + 332, 384, 14, -1494293287, false);
                if (delete != null) {
                    // A delete pill with no slot cannot be used, so an explanation is drawn above
                    // it.
                    if (delete.slot() < 0) {
                        refText(g, "\uc9c4\uc5f4\uc774 \uc5c6\uc744 \ub54c\ub9cc \uc9c0\uc6b8 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", x + 28, y + 606, 384, 14, -1494293287, false);
                    }
                    refPill(g, delete, x + 28, y + 638, 384, 44, mx, my);
                }
            }
        }
        try (Lift ignored = lift(g, -1, listX, y, listW, 710, mx, my, true)) {
            titledCard(g, shop.label, listX, y, listW, 710, 400);
            if (!nz(shop.value).isEmpty()) {
                // The value text follows the title, placed after the title's measured width at
                // size 22 plus 44.
                refText(g, shop.value, listX + 44 + ui.width(shop.label, 22, true), y + 33, 300, 15, -1494293287, false);
            }
            if (reset != null) {
                // The reset pill is sized to its label plus 60 and right-aligned 28 inside the
                // card, on the title's tool line.
                float width = ui.width(reset.label(), 16, false) + 60;
                refPill(g, reset, listX + listW - 28 - width, titleTool(y), width, 44, mx, my);
            }
            List<TabsView.Row> rows = refRows();
            if (rows.isEmpty()) {
                // The empty-list message differs between master mode and a visitor view.
                refCenter(g, master ? "[\ubb3c\ud488 \ub4f1\ub85d]\uc73c\ub85c \uccab \ubb3c\ud488\uc744 \uc62c\ub824 \ubcf4\uc138\uc694." : "\uc544\uc9c1 \uc9c4\uc5f4\ud55c \ubb3c\ud488\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.",
                        listX + 28, y + 340, listW - 56, 17, -1494293287, false);
            }
            for (int i = 0; i < rows.size(); i++) {
                // Rows are 66 high and start 88 below the card top; nothing here limits their
                // count to the card height.
                refRow(g, rows.get(i), listX + 28, y + 88 + i * 66, listW - 56, 66, mx, my);
            }
            // Unlike the vault history pager, this one must also be a block of type "pills".
            TabsView.Block pager = refBlocks().stream()
                    .filter(candidate -> "pills".equals(candidate.type)
                            && safe(candidate.pills).stream().anyMatch(pill -> pill.label().contains("\ub2e4\uc74c")))
                    .findFirst().orElse(null);
            if (pager != null) {
                // The width is each label's width plus 42, less 8. Example: labels 40 and 50 wide
                // give -8 + 82 + 92 = 166, so the pager starts at listX + (listW - 166) / 2 and is
                // given 167.
                float pagerWidth = -8;
                for (TabsView.Pill pill : pager.pills) {
                    pagerWidth += ui.width(pill.label(), 16, false) + 42;
                }
                refPager(g, pager, listX + (listW - pagerWidth) / 2, y + 652, pagerWidth + 1, mx, my);
            }
        }
    }
}
