/*
 * Draws parts of a tabbed screen's reference layout: a clickable tile for a shelf entry, a market
 * page, and the table that page uses for listings. Every method paints through GuiGraphics at
 * absolute float coordinates. After drawing an element, it registers that element's click area
 * with hit(...), using a slot id, and the area is enabled only when the element allows it.
 * referenceMarket picks one of three layouts by which state-tagged blocks exist: a fallback, a
 * list with a category rail, or a split list and detail view. Nested detail blocks are drawn by
 * RefBlocks while its carded counter is raised. Lift undoes, as a try-with-resources guard, the
 * setup that lift(...) did for one region.
 */
package local.irochionline.screen;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;

public final class TabbedScreen extends GoScreen {
    /**
     * Set to zero by referenceMarket before it draws either fixed market layout.
     */
    float scroll;
    float contentHeight;
    /**
     * Helper built around this screen; referenceMarket uses its carded counter and block(...) and
     * tip(...).
     */
    final RefBlocks blocks = new RefBlocks(this);

    // Undoes what lift(...) set up: flushes faded drawing, pops the pose and restores the fade level.
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        /**
         * These three flags record which setup steps lift(...) took, so close() undoes only those
         * steps.
         */
        private final boolean pushed;
        private final boolean faded;
        private final boolean wave;
        /**
         * Fade value in effect before the lift, put back on close.
         */
        private final float before;
        /**
         * Read by callers during the lifted drawing; refTile passes it to refCard.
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
            if (faded) {
                g.flush();
            }
            if (pushed) {
                g.pose().popPose();
            }
            if (faded) {
                TabbedScreen.fade = before;
                TabbedScreen.unshade();
            }
            if (wave) {
                // Decrements the enclosing screen's entering counter once for each closed wave
                // lift.
                TabbedScreen.this.entering--;
            }
        }
    }

    /**
     * The card, picture, name and state marker are drawn inside one lift. The action button or
     * badge, the tooltip and the hit area come after the lift has closed. Example with size 120 at
     * x 0: the picture is a 62 square at x 29 (60 - 31), and its y is 120 × 0.42 - 31 = 19.4.
     */
    void refTile(GuiGraphics graphics, TabsView.Shelf shelf, float x, float y, float size, double mouseX, double mouseY) {
        // A tile is live only with a non-negative slot and travel that is not blocked; a tile that
        // is not live passes -1 to lift(...).
        boolean live = shelf.slot() >= 0 && !blocked(shelf.travel());
        String state = nz(shelf.state());
        // Only the first picture is shown. With no pictures, neither the picture nor its tooltip
        // is drawn.
        TabsView.Pic pic = safe(shelf.pics()).isEmpty() ? null : shelf.pics().getFirst();
        // try-with-resources runs Lift.close() even if drawing inside the block throws, so the
        // pose and fade are always restored.
        try (Lift lift = lift(graphics, live ? enc(shelf.slot(), shelf.variant()) : -1, x, y, size, size, mouseX, mouseY, true)) {
            refCard(graphics, x, y, size, size, lift.glow);
            if (pic != null) {
                refPic(graphics, pic, x + size / 2.0F - 31.0F, y + size * 0.42F - 31.0F, 62.0F);
            }
            // The name box is inset 6 on each side and sits 38 above the bottom edge; a locked
            // tile draws it in a dimmer colour.
            refCenter(graphics, shelf.name(), x + 6.0F, y + size - 38.0F, size - 12.0F, 17.0F,
                    "lock".equals(state) ? 1945035993 : -461329, false);
            // Only the "active" and "lock" states get a marker in the top-left corner. Any other
            // state, null included, draws none.
            if ("active".equals(state)) {
                GoUi.roundRaw(graphics, x + 14.0F, y + 14.0F, 10.0F, 10.0F, 5.0F, -7353445);
            } else if ("lock".equals(state)) {
                refIcon(graphics, "lock", x + 12.0F, y + 12.0F, 18.0F, 1945035993);
            }
        }
        TabsView.Act act = shelf.act();
        // With no action, buttonW is 0 and no button is drawn; the badge is placed instead.
        float buttonW = act == null ? 0.0F : RefKit.buttonWidth(ui, nz(act.label()), true);
        float buttonX = x + size - buttonW - 8.0F;
        float buttonY = y + 8.0F;
        if (act != null) {
            // The button is drawn after the lift has closed, so it is unaffected by the lift. It
            // is enabled only when the action's own slot is non-negative and its travel is not
            // blocked.
            refButton(graphics, nz(act.label()), enc(act.slot(), act.variant()), buttonX, buttonY, buttonW, 28.0F, true,
                    act.slot() >= 0 && !blocked(act.travel()), mouseX, mouseY);
        } else {
            // Without an action, the sub badge is right-aligned 10 in from the tile's right edge.
            inlineBadge(graphics, shelf.sub(), x + size - inlineBadgeWidth(shelf.sub()) - 10.0F, y + 10.0F);
        }
        // No picture tooltip while the pointer is over the action button.
        if (pic != null && !(act != null && mouseX >= buttonX && mouseX < buttonX + buttonW && mouseY >= buttonY
                && mouseY < buttonY + 28.0F)) {
            // The tooltip area is the whole tile square.
            blocks.tip(picName(pic), mouseX, mouseY, x, y, size, size);
        }
        if (shelf.slot() >= 0) {
            // The hit rectangle covers the whole square, including the area under the action
            // button.
            hit(enc(shelf.slot(), shelf.variant()), x, y, size, size, !blocked(shelf.travel()));
        }
    }

    /**
     * The page reserves a 54-high tab strip, a top row 78 below y, and a 44-high footer at the
     * bottom. With no input field and no back block, it defers to referenceFallback. With no back
     * block, it draws a category rail, search field, sort chips and listing. Otherwise it draws a
     * narrow list beside a detail panel.
     */
    void referenceMarket(GuiGraphics graphics, float x, float y, float height, double mouseX, double mouseY) {
        // Each block is the first one whose state equals the given tag, or null if none matches.
        TabsView.Block navigation = marketBlock("market_navigation");
        TabsView.Block category = marketBlock("market-category");
        TabsView.Block back = marketBlock("market-back");
        TabsView.Block sort = marketBlock("market-sort");
        TabsView.Block listing = marketBlock("market-list");
        TabsView.Block detail = marketBlock("market-detail");
        TabsView.Block detailBar = marketBlock("market-detail-bar");
        TabsView.Block register = marketBlock("market-register");
        TabsView.Pill registerPill = register != null && !safe(register.pills).isEmpty() ? register.pills.getFirst() : null;
        // The pager is the first block typed "pager", or failing that the first block that has a
        // pill whose label contains the given text.
        TabsView.Block pager = refBlocks().stream()
                .filter(block -> "pager".equals(block.type)
                || safe(block.pills).stream().anyMatch(pill -> pill.label().contains("\ub2e4\uc74c"))).findFirst()
                .orElse(null);
        TabsView.Block empty = refFirst("empty");
        TabsView.Block input = refFirst("input");
        TabsView.Field field = input != null && !safe(input.fields).isEmpty() ? input.fields.getFirst() : null;
        // The bottom 44 units of the given height are the footer row used by the pager and the
        // register pill.
        float footY = y + height - 44.0F;
        if (navigation != null) {
            List<TabsView.Pill> tabs = safe(navigation.pills);
            // The strip is split evenly; for example, 4 tabs give 360 each. Math.max keeps the
            // divisor at least 1.
            float tabW = 1440.0F / Math.max(1, tabs.size());
            GoUi.rectRaw(graphics, x, y + 53.0F, 1440.0F, 1.0F, 587202559);
            for (int i = 0; i < tabs.size(); i++) {
                TabsView.Pill tab = tabs.get(i);
                float tabX = x + i * tabW;
                boolean primary = tab.primary();
                // Only enabled tabs highlight, and only while the pointer is in the 54-high strip.
                boolean hovered = tab.enabled() && mouseX >= tabX && mouseX < tabX + tabW && mouseY >= y && mouseY < y + 54.0F;
                if (primary) {
                    bubble(graphics, tabX + 6.0F, y + 5.0F, tabW - 12.0F, 42.0F, -10735574, 1.0F, 1.0F);
                } else if (hovered) {
                    GoUi.roundRaw(graphics, tabX + 6.0F, y + 5.0F, tabW - 12.0F, 42.0F, 21.0F, 268435455);
                }
                // A non-blank sub text is appended after two spaces.
                String text = tab.label() + (nz(tab.sub()).isBlank() ? "" : "  " + tab.sub());
                float badgeW = inlineBadgeWidth(tab.badge());
                float badgeGap = badgeW > 0.0F ? 8.0F : 0.0F;
                // The text is capped so that 24 of padding plus the badge and its gap still fit.
                // Example: tabW 360 with a 30-wide badge caps the text at 360 - 24 - 30 - 8 = 298.
                float textW = Math.min(ui.width(text, 20.0F, primary), tabW - 24.0F - badgeW - badgeGap);
                // Text, gap and badge are centred as one group. A 200-wide text with that badge
                // starts at tabX + (360 - 200 - 8 - 30) / 2 = tabX + 61.
                float textX = tabX + (tabW - textW - badgeGap - badgeW) / 2.0F;
                refCenter(graphics, text, textX, y + 16.0F, textW, 20.0F, primary ? -10848 : -1494293287, primary);
                inlineBadge(graphics, tab.badge(), textX + textW + badgeGap, y + 16.0F);
                if (tab.slot() >= 0) {
                    // Tabs pass their slot directly to hit(...) instead of encoding it with a
                    // variant.
                    hit(tab.slot(), tabX, y, tabW, 54.0F, tab.enabled());
                }
            }
        }
        // Example with height 600: footY is y + 556. The fallback area is then 556 - 10 - 78 = 468
        // tall with a register pill and 522 without one.
        if (field == null && back == null) {
            if (registerPill != null) {
                float pillW = ui.width(registerPill.label(), 16.0F, false) + 60.0F;
                refPill(graphics, registerPill, x + 1440.0F - pillW, footY, pillW, 44.0F, mouseX, mouseY);
            }
            referenceFallback(graphics, x, y + 78.0F, 1440.0F, (registerPill == null ? y + height : footY - 10.0F) - (y + 78.0F),
                    mouseX, mouseY);
            return;
        }
        // Both remaining layouts draw at fixed positions, so scroll and contentHeight are cleared
        // before them.
        contentHeight = 0.0F;
        scroll = 0.0F;
        float topY = y + 78.0F;
        // The body starts 64 below the top row, which leaves room for the 44-high field, and ends
        // 10 above the footer.
        float bodyY = topY + 64.0F;
        float bodyH = footY - 10.0F - bodyY;
        if (back == null) {
            float railX = x;
            // The rail takes 196: a 180-wide card plus a 16 gap. With no category block it is 0,
            // and the main area spans the full 1440.
            float railW = category == null ? 0.0F : 196.0F;
            float mainX = railX + railW;
            float mainW = 1440.0F - railW;
            if (category != null) {
                refCard(graphics, railX, topY, 180.0F, footY - 10.0F - topY, false);
            }
            List<TabsView.Pill> categories = category == null ? List.of() : safe(category.pills);
            for (int i = 0; i < categories.size(); i++) {
                TabsView.Pill pill = categories.get(i);
                // Rows step by 50: a 42-high row plus an 8 gap.
                float rowY = topY + 8.0F + i * 50;
                boolean primary = pill.primary();
                // Primary pills and pills without a slot never show the hover highlight.
                boolean hovered = pill.enabled() && !primary && pill.slot() >= 0 && mouseX >= railX + 6.0F
                        && mouseX < railX + 180.0F - 6.0F && mouseY >= rowY && mouseY < rowY + 42.0F;
                if (primary) {
                    GoUi.picked(graphics, railX + 6.0F, rowY, 168.0F, 42.0F, 10.0F, 1.0F);
                } else if (hovered) {
                    GoUi.roundRaw(graphics, railX + 6.0F, rowY, 168.0F, 42.0F, 10.0F, 318767103);
                }
                // The colour is chosen by priority: primary, then enabled, then disabled.
                int color = primary ? -10848 : pill.enabled() ? -461329 : 1760156869;
                refText(graphics, pill.label(), railX + 20.0F, rowY + 13.0F, 100.0F, 16.0F, color, primary);
                ui.right(graphics, nz(pill.sub()), railX + 180.0F - 20.0F, rowY + 13.0F, 15.0F,
                        primary ? -10848 : pill.enabled() ? -1494293287 : 1760156869, false);
                if (pill.slot() >= 0) {
                    hit(pill.slot(), railX + 6.0F, rowY, 168.0F, 42.0F, pill.enabled());
                }
            }
            // The field shrinks by the chip width plus a 16 gap, so the chips fit right-aligned
            // beside it.
            float sortW = sort == null ? 0.0F : chipsWidth(sort.pills);
            if (field != null) {
                refField(graphics, field, mainX, topY, mainW - (sortW > 0.0F ? sortW + 16.0F : 0.0F), 44.0F, mouseX, mouseY);
            }
            if (sort != null) {
                chipsRight(graphics, sort.pills, mainX + mainW, topY, mouseX, mouseY);
            }
            refCard(graphics, mainX, bodyY, mainW, bodyH, false);
            if (listing != null) {
                List<TabsView.Row> rows = safe(listing.rows);
                // Rows are capped at 68 high, and 54 is set aside for the header. Dividing by at
                // least 8 keeps short lists from stretching: with bodyH 400 and 5 rows, (400 - 54)
                // / 8 = 43.25.
                marketTable(graphics, nz(listing.label) + " \u00b7 " + nz(listing.value), safe(listing.spans), rows, mainX,
                        bodyY, mainW, Math.min(68.0F, (bodyH - 54.0F) / Math.max(8, rows.size())), 190.0F, mouseX, mouseY);
            } else {
                marketEmpty(graphics, empty, mainX, bodyY, mainW, bodyH, mouseX, mouseY);
            }
            // The pager is centred under the main area.
            pagerCenter(graphics, pager, mainX + mainW / 2.0F, footY, mouseX, mouseY);
            if (registerPill != null) {
                float pillW = ui.width(registerPill.label(), 16.0F, false) + 60.0F;
                refPill(graphics, registerPill, mainX + mainW - pillW, footY, pillW, 44.0F, mouseX, mouseY);
            }
            return;
        }
        // In the split layout the list is fixed at 432 wide, with a 16 gap; the detail gets the
        // remaining 1440 - 448 = 992.
        float listW = 432.0F;
        float detailX = x + listW + 16.0F;
        float detailW = 1440.0F - listW - 16.0F;
        TabsView.Pill backPill = safe(back.pills).isEmpty() ? null : back.pills.getFirst();
        // The back pill is its label width plus 34. The field then starts 8 after it and takes the
        // rest of the list width.
        float backW = backPill == null ? 0.0F : ui.width(backPill.label(), 16.0F, false) + 34.0F;
        if (backPill != null) {
            refPill(graphics, backPill, x, topY, backW, 44.0F, mouseX, mouseY);
        }
        if (field != null) {
            refField(graphics, field, x + backW + (backW > 0.0F ? 8 : 0), topY, listW - backW - (backW > 0.0F ? 8 : 0), 44.0F,
                    mouseX, mouseY);
        }
        refCard(graphics, x, bodyY, listW, bodyH, false);
        if (listing != null) {
            // The list table has no header: an empty title, no columns, 64-high rows and a column
            // width of 0.
            marketTable(graphics, "", List.of(), safe(listing.rows), x, bodyY, listW, 64.0F, 0.0F, mouseX, mouseY);
        } else {
            marketEmpty(graphics, empty, x, bodyY, listW, bodyH, mouseX, mouseY);
        }
        pagerCenter(graphics, pager, x + listW / 2.0F, footY, mouseX, mouseY);
        // The detail card starts at topY, beside the back pill and field, and runs down to 10
        // above the footer.
        float detailH = footY - 10.0F - topY;
        refCard(graphics, detailX, topY, detailW, detailH, false);
        if (detail == null) {
            return;
        }
        if (detail.item > 0) {
            refPic(graphics, new TabsView.Pic(detail.item, "", 1, "", ""), detailX + 24.0F, topY + 22.0F, 48.0F);
        }
        TabsView.Pill action = safe(detail.pills).isEmpty() ? null : detail.pills.getFirst();
        // Space for the action pill is taken from the width of both title lines.
        float actionW = action == null ? 0.0F : ui.width(action.label(), 16.0F, false) + 40.0F;
        refText(graphics, detail.label, detailX + 88.0F, topY + 24.0F, detailW - 112.0F - actionW, 21.0F, -461329, true);
        refText(graphics, detail.sub, detailX + 88.0F, topY + 54.0F, detailW - 112.0F - actionW, 12.0F, -1494293287, false);
        if (action != null) {
            refPill(graphics, action, detailX + detailW - 24.0F - actionW, topY + 26.0F, actionW, 40.0F, mouseX, mouseY);
        }
        refText(graphics, detail.right, detailX + 24.0F, topY + 100.0F, 300.0F, 12.0F, -1494293287, false);
        refText(graphics, detail.value, detailX + 24.0F, topY + 120.0F, 400.0F, 28.0F, -7510, true);
        // The bar text follows the value, measured at the same bold size 28, with a 16 gap (40 -
        // 24).
        refText(graphics, timed(nz(detail.barText), detail.until), detailX + 40.0F + ui.width(nz(detail.value), 28.0F, true),
                topY + 132.0F, detailW - 80.0F, 14.0F, -1494293287, false);
        List<TabsView.Block> parts = safe(detail.items);
        if (!parts.isEmpty()) {
            // Parts start higher, at 96, when there is no value line; otherwise they start at 170,
            // below it.
            float partY = nz(detail.value).isEmpty() ? topY + 96.0F : topY + 170.0F;
            // 108 at the bottom is kept for the detail bar when there is one; otherwise a 24
            // margin is kept.
            float partsEnd = topY + detailH - (detailBar != null ? 108 : 24);
            blocks.carded++;
            // The finally block lowers carded even if drawing a part throws, so the counter stays
            // balanced.
            try {
                for (int i = 0; i < parts.size(); i++) {
                    TabsView.Block part = parts.get(i);
                    // The last part fills the remaining space; the others are measured first.
                    float partH = i == parts.size() - 1 ? partsEnd - partY
                            : blocks.block(graphics, part, detailX + 24.0F, partY, detailW - 48.0F, 0.0F, mouseX, mouseY, false);
                    // The earlier call, with height 0 and a final argument of false, returned the
                    // measured height; this call draws with the final height.
                    blocks.block(graphics, part, detailX + 24.0F, partY, detailW - 48.0F, partH, mouseX, mouseY, true);
                    partY += partH + 16.0F;
                }
            } finally {
                blocks.carded--;
            }
        } else {
            List<TabsView.Span> spans = safe(detail.spans);
            // The first span becomes the title and the rest become columns; with one span,
            // subList(1, 1) gives no columns.
            marketTable(graphics, spans.isEmpty() ? "" : spans.getFirst().text(),
                    spans.isEmpty() ? List.of() : spans.subList(1, spans.size()), safe(detail.rows), detailX, topY + 170.0F,
                    detailW, spans.isEmpty() ? 46.0F : 52.0F, 140.0F, mouseX, mouseY);
        }
        if (detailBar != null) {
            // The bar sits 92 above the detail bottom, inside the 108 kept for it.
            float barY = topY + detailH - 92.0F;
            GoUi.rectRaw(graphics, detailX + 16.0F, barY, detailW - 32.0F, 1.0F, 385875967);
            refText(graphics, detailBar.sub, detailX + 24.0F, barY + 20.0F, detailW / 2.0F, 12.0F, -1494293287, false);
            refText(graphics, detailBar.label, detailX + 24.0F, barY + 42.0F, detailW / 2.0F, 22.0F,
                    RefBlocks.color(detailBar.color, -7510), true);
            float right = detailX + detailW - 24.0F;
            List<TabsView.Pill> barPills = safe(detailBar.pills);
            // Pills are placed right to left with 10 between them, so the list order still reads
            // left to right.
            for (int i = barPills.size() - 1; i >= 0; i--) {
                TabsView.Pill pill = barPills.get(i);
                float pillW = ui.width(pill.label(), 16.0F, false) + 48.0F;
                float pillX = right - pillW;
                refPill(graphics, pill, pillX, barY + 24.0F, pillW, 44.0F, mouseX, mouseY);
                right = pillX - 10.0F;
            }
        }
    }

    TabsView.Block marketBlock(String state) {
        // state.equals(...) tolerates blocks whose state is null; with no match the result is
        // null.
        return refBlocks().stream().filter(block -> state.equals(block.state)).findFirst().orElse(null);
    }

    void marketEmpty(GuiGraphics graphics, TabsView.Block block, float x, float y, float width, float height, double mouseX,
            double mouseY) {
        // With no block, fixed text is shown; otherwise the block's value is shown.
        refCenter(graphics, block == null ? "\ub9e4\ubb3c \uc5c6\uc74c" : block.value, x, y + height / 2.0F - 12.0F, width,
                20.0F, -1494293287, false);
        if (block != null) {
            List<TabsView.Pill> pills = safe(block.pills);
            for (int i = 0; i < pills.size(); i++) {
                // Pills step by 196 (180 wide plus a 16 gap). Only the first is centred; later
                // ones extend to its right.
                refPill(graphics, pills.get(i), x + width / 2.0F - 90.0F + i * 196, y + height / 2.0F + 28.0F,
                        180.0F, 44.0F, mouseX, mouseY);
            }
        }
    }

    /**
     * The header appears when there is a title or columns, and the rows then start 48 down instead
     * of 10. Columns are right-aligned at columnWidth steps in from the right edge.
     */
    void marketTable(GuiGraphics graphics, String title, List<TabsView.Span> columns, List<TabsView.Row> rows, float x,
            float y, float width, float rowHeight, float columnWidth, double mouseX, double mouseY) {
        float rowsY = y + 10.0F;
        boolean header = !(title.isEmpty() && columns.isEmpty());
        if (header) {
            refText(graphics, title, x + 24.0F, y + 15.0F, width - 48.0F - columns.size() * columnWidth, 15.0F, -1494293287, false);
            for (int i = 0; i < columns.size(); i++) {
                ui.right(graphics, columns.get(i).text(), x + width - 24.0F - (columns.size() - 1 - i) * columnWidth, y + 15.0F,
                        15.0F, -1494293287, false);
            }
            GoUi.rectRaw(graphics, x + 16.0F, y + 42.0F, width - 32.0F, 1.0F, 385875967);
            rowsY = y + 48.0F;
        }
        // If any row has an item, every row indents its text by the picture size, so the names
        // line up.
        boolean withItems = rows.stream().anyMatch(row -> row.item() > 0);
        for (int i = 0; i < rows.size(); i++) {
            TabsView.Row row = rows.get(i);
            float rowY = rowsY + i * rowHeight;
            boolean primary = row.primary();
            boolean hovered = row.enabled() && row.slot() >= 0 && !primary && mouseX >= x + 8.0F && mouseX < x + width - 8.0F
                    && mouseY >= rowY && mouseY < rowY + rowHeight;
            if (primary) {
                GoUi.picked(graphics, x + 8.0F, rowY + 2.0F, width - 16.0F, rowHeight - 4.0F, 10.0F, 1.0F);
            } else if (hovered) {
                GoUi.roundRaw(graphics, x + 8.0F, rowY + 2.0F, width - 16.0F, rowHeight - 4.0F, 10.0F, 402653183);
            }
            // The values are copied into a new list, so the fallback value can be added without
            // touching the row's own list.
            List<TabsView.Span> values = new ArrayList<>(safe(row.valueSpans()));
            if (values.isEmpty() && !nz(row.value()).isEmpty()) {
                values.add(new TabsView.Span(row.value(), row.valueColor(), false));
            }
            float textX = x + 24.0F;
            if (withItems) {
                // For example, a row height of 64 gives 40, and 52 gives 32.
                float picSize = Math.min(40.0F, rowHeight - 20.0F);
                if (row.item() > 0) {
                    refPic(graphics, new TabsView.Pic(row.item(), "", 1, "", ""), x + 24.0F, rowY + (rowHeight - picSize) / 2.0F,
                            picSize);
                }
                textX += picSize + 16.0F;
            }
            // With a header, the full value columns are reserved. Without one, the first value's
            // width plus 16 is reserved. Example: width 432, no items, an 80-wide value: 432 - 24
            // - 96 - 24 - 8 = 280.
            float textW = x + width - 24.0F - (values.isEmpty() ? 0.0F
                    : header ? values.size() * columnWidth
                    : ui.width(timed(values.getFirst().text(), row.until()), 16.0F, false) + 16.0F)
                    - textX - 8.0F;
            String desc = timed(row.desc(), row.until());
            int color = primary ? -10848 : -461329;
            // Without a description, the name is centred in one line. With one, the name and the
            // description are stacked in a 35-high block.
            if (desc.isEmpty()) {
                refText(graphics, row.name(), textX, rowY + (rowHeight - 16.0F) / 2.0F, textW, 16.0F,
                        !header && !withItems ? -1494293287 : color, false);
            } else {
                refText(graphics, row.name(), textX, rowY + (rowHeight - 35.0F) / 2.0F, textW, 17.0F, color, false);
                refText(graphics, desc, textX, rowY + (rowHeight - 35.0F) / 2.0F + 23.0F, textW, 12.0F,
                        primary ? -922757728 : -1494293287, false);
            }
            for (int j = 0; j < values.size(); j++) {
                TabsView.Span span = values.get(j);
                float valueX = x + width - 24.0F - (values.size() - 1 - j) * columnWidth;
                float size = span.bold() ? 18.0F : 16.0F;
                // The colour is chosen by priority: primary, then bold, then the span's own
                // colour.
                int valueColor = primary ? -10848 : span.bold() ? -7510 : RefBlocks.color(span.color(), -461329);
                String text = timed(span.text(), row.until());
                if (header) {
                    // Only header columns have a fixed width, so only there is the text fitted to
                    // columnWidth - 16.
                    text = ui.fit(text, columnWidth - 16.0F, size, span.bold());
                }
                ui.right(graphics, text, valueX, rowY + (rowHeight - size) / 2.0F, size, valueColor, span.bold());
            }
            boolean nextPrimary = i + 1 < rows.size() && rows.get(i + 1).primary();
            // No separator is drawn after the last row or next to a primary row.
            if (i + 1 < rows.size() && !primary && !nextPrimary) {
                GoUi.rectRaw(graphics, x + 24.0F, rowY + rowHeight - 1.0F, width - 48.0F, 1.0F, 234881023);
            }
            if (row.slot() >= 0) {
                hit(row.slot(), x + 8.0F, rowY, width - 16.0F, rowHeight, row.enabled());
            }
        }
    }

    static float railShift(float offset) {
        // For example, an offset of 0 gives 8, and 180 gives 98.
        return (offset + 16.0F) / 2.0F;
    }
}
