/*
 * Draws the reference-style panels of a tabbed screen: a segmented tab bar with badges, a rating
 * lobby, rating tier cards and an order page with a candle chart, plus decoding of bag item
 * stacks. Every panel reads its data from the blocks, segments and tooltips of `view`, usually
 * through `refFirst`, `refBlocks` or `refStyle`. Layout uses fixed pixel offsets on a 1440-wide
 * canvas, and clickable areas are registered with `hit`, usually keyed by `enc(slot, index)`. The
 * `scroll` and `contentHeight` fields are shared with the scrolling code, and the order page sets
 * both to zero.
 */
package local.irochionline.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.util.List;
import java.util.Set;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class TabbedScreen extends GoScreen {

    /**
     * Source of every segment, badge, block and tooltip slot that the panels below draw.
     */
    TabsView view;

    /** Vertical scroll of the tab body. */
    float scroll;
    /** Total height of the tab body; {@code 0} for panels that fit the window. */
    float contentHeight;

    /**
     * Bound to this screen; it draws the fallback page and the hover tooltips for rating art that
     * has no server tooltip.
     */
    final RefBlocks blocks = new RefBlocks(this);

    /**
     * Works in three passes over the segments: sum the widths into the bar size, draw the sliding
     * highlight under the active segment, then draw labels, hover glows, badges and hit regions.
     * Each pass recomputes the same widths, so they stay aligned. For two segments 100 and 120
     * wide, total = 10 + 104 + 124 = 238.
     */
    void referenceSegments(GuiGraphics gfx, float x, float y, double mouseX, double mouseY) {
        float total = 10;
        for (int i = 0; i < view.segments().size(); i++) total += referenceSegmentWidth(i) + 4;
        GoUi.block(gfx, x, y, total, 48, 1);
        try (var s = Theme.direct()) {
            GoUi.roundRaw(gfx, x, y, total, 48, 24, Theme.fill);
            GoUi.ringRaw(gfx, x, y, total, 48, 24, 1, 0x21FFFFFF);
        }
        float sx = x + 5;
        for (int i = 0; i < view.segments().size(); i++) {
            float w = referenceSegmentWidth(i);
            if (i == view.segment()) {
                // The highlight's ends are clamped to 3px inside the bar. Its height is 36 * (1 -
                // g[2]), centered in the 36px row, so g[2] = 0.5 gives an 18px bubble starting 9px
                // down.
                float[] g = slide("ref:segment", sx, sx + w, 2f);
                float bx = Math.max(x + 3, g[0]);
                float ex = Math.min(x + total - 3, g[1]);
                float inset = 36 * (1 - g[2]);
                bubble(gfx, bx, y + 5 + (36 - inset) / 2f, ex - bx, inset, 0xFF5C302A, 1, 1);
            }
            sx += w + 4;
        }
        float text = x + 5;
        for (int i = 0; i < view.segments().size(); i++) {
            String label = view.segments().get(i);
            String badge = view.segmentBadge(i);
            float w = referenceSegmentWidth(i);
            boolean active = i == view.segment();
            if (!active) {
                // The hover test uses the same 36px band starting at y + 5 as the hit region
                // below, so glow and clickability match.
                boolean hover = mouseX >= text && mouseX < text + w && mouseY >= y + 5 && mouseY < y + 41;
                // Each segment index has its own spring key, so glows fade independently; values
                // at or below 0.01 draw nothing.
                float hv = springs.to("segment:" + i, hover ? 1 : 0, Springs.GLOW);
                if (hv > 0.01f) {
                    GoUi.roundRaw(gfx, text, y + 5, w, 36, 21, blend(0x00EFE2CB, 0x14EFE2CB, hv));
                }
            }
            float badgeW = inlineBadgeWidth(badge);
            // The label is centered in the width minus the badge, and the badge sits 9px in from
            // the right edge, so they never overlap.
            refCenter(gfx, label, text, y + 14, w - badgeW, 18, active ? 0xFFFFD5A0 : 0xA6EEE4D9, true);
            inlineBadge(gfx, badge, text + w - badgeW - 9, y + 14);
            // The active segment gets no hit region, so clicking it again does nothing.
            if (!active) hit(enc(view.segmentSlot(), i), text, y + 5, w, 36, true);
            text += w + 4;
        }
    }

    /**
     * Label width at size 18, plus 44 of padding, plus the badge width; all three passes in
     * `referenceSegments` depend on this staying consistent.
     */
    float referenceSegmentWidth(int i) {
        return ui.width(view.segments().get(i), 18, false) + 44 + inlineBadgeWidth(view.segmentBadge(i));
    }

    /**
     * An empty badge takes no room, a "•" badge takes a fixed 16, and text takes its size-12 width
     * plus 18; text 20 wide gives 38.
     */
    float inlineBadgeWidth(String raw) {
        String text = nz(raw);
        return text.isEmpty() ? 0 : text.equals("•") ? 16 : ui.width(text, 12, true) + 18;
    }

    /**
     * A "•" badge becomes a 6px dot offset (4, 6); any other text is drawn as a 20px-high pill as
     * wide as `inlineBadgeWidth` reports.
     */
    void inlineBadge(GuiGraphics gfx, String raw, float x, float y) {
        String text = nz(raw);
        if (text.isEmpty()) return;
        try (var s = Theme.direct()) {
            if (text.equals("•")) {
                GoUi.roundRaw(gfx, x + 4, y + 6, 6, 6, 3, Theme.badge);
            } else {
                float w = inlineBadgeWidth(text);
                GoUi.roundRaw(gfx, x, y, w, 20, 10, Theme.badge);
                refCenter(gfx, text, x, y + 4, w, 12, 0xFFFFFFFF, true);
            }
        }
    }

    static final Set<String> OWN_HEAD = Set.of("home", "dex", "dungeon", "content");
    static final int CONTENT_COLS = 9;
    static final float DEX_RAIL = 180.0F;
    static final float RAIL_GAP = 16.0F;

    /**
     * Draws the generic block page, used when a tab has no dedicated layout.
     */
    void referenceFallback(GuiGraphics gfx, float x, float y, float w, float h, double mouseX, double mouseY) {
        blocks.page(gfx, x, y, w, h, mouseX, mouseY);
    }

    /**
     * Decodes a bag's stack with the item codec using registry-aware ops. An object carrying
     * "psc_snbt" is read as SNBT through `NbtOps`; any other JSON goes straight through `JsonOps`.
     * Any exception from parsing or from `getOrThrow` falls through to building a plain stack from
     * `itemId`.
     */
    ItemStack bagStack(TabsView.Bag bag) {
        try {
            // Null or blank data, or no loaded level (whose registry access the codec needs),
            // skips straight to the id fallback.
            if (bag.stackData() != null && !bag.stackData().isBlank() && minecraft.level != null) {
                JsonElement json = JsonParser.parseString(bag.stackData());
                // Stack data is either codec JSON or an object holding SNBT.
                if (json.isJsonObject() && json.getAsJsonObject().has("psc_snbt")) {
                    return ItemStack.OPTIONAL_CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, minecraft.level.registryAccess()),
                            TagParser.parseTag(json.getAsJsonObject().get("psc_snbt").getAsString())).getOrThrow();
                }
                return ItemStack.OPTIONAL_CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, minecraft.level.registryAccess()), json).getOrThrow();
            }
        } catch (Exception e) {
            // fall back to the bare item id
        }
        // `tryParse` yields null for a malformed id, and that case returns an empty stack.
        ResourceLocation id = ResourceLocation.tryParse(bag.itemId());
        return id == null ? ItemStack.EMPTY : new ItemStack((ItemLike) BuiltInRegistries.ITEM.get(id));
    }

    /**
     * Shows nothing without pills; otherwise shows the first pill, adding a 10px marker dot near
     * its top right corner when the block value is "pending".
     */
    void referenceInboxButton(GuiGraphics gfx, TabsView.Block b, float x, float y, double mouseX, double mouseY) {
        if (safe(b.pills).isEmpty()) return;
        refPill(gfx, safe(b.pills).getFirst(), x, y, 160, 44, mouseX, mouseY);
        if ("pending".equals(b.value)) {
            GoUi.roundRaw(gfx, x + 145, y + 6, 10, 10, 5, 0xFFFFD36A);
        }
    }

    /** Rating lobby: target card on the left, preset rows with art slots on the right. */
    void referenceRatingLobby(GuiGraphics gfx, float x, float y, float w, double mouseX, double mouseY) {
        // The target card on the left is drawn from this block's icon, label, sub, value, right
        // and first pill.
        TabsView.Block target = refFirst("rating_lobby");
        float leftW = 450, centerX = x + 474, rightW = 966, gap = 10;
        // Six preset rows and five gaps share `w`, capped at 110 per row: w = 600 gives (600 - 50)
        // / 6 ≈ 91.7, while w = 800 gives 125 and is capped to 110. The left card's height comes
        // from the band spanning those six rows.
        float rowH = Math.min(110, (w - gap * 5) / 6);
        Band hero = Band.flat(y, y + rowH * 6 + gap * 5);
        float h = hero.bodyH();
        refCard(gfx, x, y, leftW, h, false);
        refEmblem(gfx, target.icon, x + 115, y + 28, 220, 220);
        refCenter(gfx, target.label, x + 20, y + 258, leftW - 40, 30, 0xFFF8F5EF, true);
        String dots = nz(target.sub);
        // A sub of one to three "|" characters is drawn as three bars with that many lit, so "||"
        // lights two; any other sub is drawn as text.
        if (dots.matches("\\|{1,3}")) for (int i = 0; i < 3; i++) GoUi.roundRaw(gfx, x + leftW / 2f - 48 + i * 34, y + 309.5f, 28, 6, 3, i < dots.length() ? 0xE0E4C795 : 0x23E6D1AB);
        else refCenter(gfx, dots, x + 20, y + 301, leftW - 40, 23, 0xA6EEE4D9, false);
        refCenter(gfx, target.value, x + 20, y + 346, leftW - 40, 44, 0xFFF8F5EF, true);
        refCenter(gfx, target.right, x + 20, y + 412, leftW - 40, 19, 0xA6EEE4D9, false);
        var arena = safe(target.pills);
        if (!arena.isEmpty()) refPill(gfx, arena.getFirst(), x + 65, y + 477, 320, 58, mouseX, mouseY);
        var presets = refBlocks().stream().filter(b -> "rating_preset".equals(b.type)).toList();
        for (int i = 0; i < presets.size(); i++) {
            TabsView.Block p = presets.get(i);
            float py = y + i * (rowH + gap);
            boolean selected = "selected".equals(p.state);
            refCard(gfx, centerX, py, rightW, rowH, selected);
            if (selected) GoUi.ringRaw(gfx, centerX, py, rightW, rowH, 18, 1.5f, 0xFFE2BE77);
            refText(gfx, p.label, centerX + 20, py + 19, 150, 21, 0xFFF8F5EF, true);
            refText(gfx, selected ? "사용 중" : p.sub, centerX + 20, py + 52, 150, 16, 0xA6EEE4D9, false);
            // The row's hit area stops 105px short of the right edge, leaving the edit button
            // separately clickable.
            if (p.slot >= 0) hit(enc(p.slot, 0), centerX, py, rightW - 105, rowH, true);
            var arts = safe(p.art);
            // Art slots are at most 72px and leave 14px above and below; six slots start 184px in
            // and are spaced 108px apart.
            float art = Math.min(72, rowH - 28);
            float first = centerX + 184, step = 108;
            for (int a = 0; a < 6; a++) {
                float ax = first + a * step, ay = py + (rowH - art) / 2f;
                if (a < arts.size()) {
                    TabsView.Pic pic = arts.get(a);
                    // The picture is drawn from a copy with slot -1 and an empty last field; the
                    // original slot is used only for the hit test below.
                    refPic(gfx, new TabsView.Pic(-1, pic.id(), pic.count(), pic.tint(), ""), ax, ay, art);
                    // Slots listed in the view's tooltips get a hit region; any other art shows a
                    // local tooltip with its name.
                    if (view.tooltips().contains(pic.slot())) hit(pic.slot(), ax, ay, art, art, false);
                    else blocks.tip(picName(pic), mouseX, mouseY, ax, ay, art, art);
                } else {
                    // Slots beyond the preset's art list get an empty tile with a dash.
                    GoUi.roundRaw(gfx, ax + 8, ay + 8, art - 16, art - 16, 10, 0x16FFFFFF);
                    refCenter(gfx, "—", ax, ay + art / 2f - 8, art, 17, 0xA6EEE4D9, false);
                }
            }
            // Without a right slot, the edit button is disabled and registers key -1.
            refButton(gfx, "편집", p.rightSlot < 0 ? -1 : enc(p.rightSlot, 0), centerX + rightW - 94, py + (rowH - 36) / 2f, 76, 36, false, p.rightSlot >= 0, mouseX, mouseY);
        }
    }

    /** Rating tier cards: emblem, name, value and the season reward of each tier. */
    void referenceRatingTiers(GuiGraphics gfx, float x, float y, float w, double mouseX, double mouseY) {
        // Lays the tiers side by side across 1440px; four tiers give (1440 - 48) / 4 = 348 per
        // card.
        TabsView.Block block = refFirst("rating_tiers");
        var tiers = safe(block.items);
        int cols = tiers.size();
        // Returning on an empty list also keeps the width division below from dividing by zero.
        if (cols == 0) return;
        var readout = safe(block.pills);
        float gap = 16;
        float cardW = (1440 - gap * (cols - 1)) / cols;
        // Card height is `w`, minus 70 when a readout pill follows, clamped to 300..456. `s`
        // scales the vertical offsets, so w = 500 with a readout gives 430 and s ≈ 0.94.
        float cardH = Math.max(300, Math.min(456, w - (readout.isEmpty() ? 0 : 70)));
        float s = cardH / 456f;
        float emblem = Math.min(cardW - 56, 176 * s);
        for (int i = 0; i < cols; i++) {
            TabsView.Block tier = tiers.get(i);
            float cx = x + i * (cardW + gap);
            boolean current = "selected".equals(tier.state);
            refCard(gfx, cx, y, cardW, cardH, current);
            if (current) GoUi.ringRaw(gfx, cx, y, cardW, cardH, 22, 1.5f, 0xFFE2BE77);
            refEmblem(gfx, tier.icon, cx + (cardW - emblem) / 2f, y + 26 * s, emblem, emblem);
            if (current) {
                float badge = ui.width("현재", 14, true) + 22;
                GoUi.roundRaw(gfx, cx + 14, y + 14, badge, 26, 13, 0xFFE2BE77);
                refCenter(gfx, "현재", cx + 14, y + 19, badge, 14, 0xFF3A2C12, true);
            }
            float textY = y + 26 * s + emblem + 14 * s;
            refCenter(gfx, tier.label, cx + 12, textY, cardW - 24, 26, 0xFFF8F5EF, true);
            refCenter(gfx, tier.value, cx + 12, textY + 40 * s, cardW - 24, 18, 0xA6EEE4D9, false);
            // Reward row: divider and caption, then the reward item with its name, or a dash.
            float rewardY = textY + 78 * s;
            GoUi.rectRaw(gfx, cx + 24, rewardY, cardW - 48, 1, 0x1EFFFFFF);
            refCenter(gfx, "시즌 보상", cx + 12, rewardY + 16 * s, cardW - 24, 14, 0xA6EEE4D9, false);
            float rewardTop = rewardY + 44 * s;
            float propSize = 44;
            // An item and its name are drawn side by side and centered as one group only when both
            // are present; otherwise the sub or a dash is centered alone.
            if (tier.item >= 0 && !nz(tier.sub).isEmpty()) {
                float labelW = ui.width(tier.sub, 20, true);
                float blockX = cx + (cardW - (propSize + 10 + labelW)) / 2f;
                refPic(gfx, new TabsView.Pic(tier.item, "", 1, "", ""), blockX, rewardTop, propSize);
                hit(tier.item, blockX, rewardTop, propSize, propSize, false);
                refText(gfx, tier.sub, blockX + propSize + 10, rewardTop + 11, labelW + 2, 20, 0xFFF8F5EF, true);
            } else {
                refCenter(gfx, nz(tier.sub).isEmpty() ? "—" : tier.sub, cx + 12, rewardTop + 11, cardW - 24, 20, nz(tier.sub).isEmpty() ? 0xA6EEE4D9 : 0xFFF8F5EF, !nz(tier.sub).isEmpty());
            }
        }
        // The readout pill is right-aligned to the 1440 edge, 18px below the cards.
        if (!readout.isEmpty()) refPill(gfx, readout.getFirst(), x + 1440 - 280, y + cardH + 18, 280, 52, mouseX, mouseY);
    }

    /** Emblems named "tier/..." are drawn as tier emblems; others as photos. */
    void refEmblem(GuiGraphics gfx, String emblem, float x, float y, float w, float h) {
        // `substring(5)` removes the five-character "tier/" prefix; `nz` lets a null emblem reach
        // the photo branch.
        if (nz(emblem).startsWith("tier/")) tierEmblem(gfx, emblem.substring(5), x, y, w, h);
        else refPhoto(gfx, emblem, x, y, w, h, 22);
    }

    /**
     * Needs both the "card" and "candles" blocks; without either it draws nothing and leaves
     * `scroll` and `contentHeight` as they were.
     */
    void referenceOrder(GuiGraphics gfx, float x, float y, float w, double mouseX, double mouseY) {
        TabsView.Block card = refFirst("card");
        TabsView.Block candle = refFirst("candles");
        if (card == null || candle == null) return;
        refCard(gfx, x, y, 1440, 120, false);
        var stats = safe(card.stats);
        // Measured widths are capped, so long header text cannot push the stats past their column
        // limit.
        float label = Math.min(380, ui.width(nz(card.label), 25, true));
        float value = Math.min(520, ui.width(nz(card.value), 31, true));
        float right = Math.min(420, ui.width(nz(card.right), 15, false));
        float sub = Math.min(520, ui.width(nz(card.sub), 16, false));
        refText(gfx, card.label, x + 24, y + 18, 380, 25, 0xFFF8F5EF, true);
        refText(gfx, card.right, x + 38 + label, y + 27, right, 15, 0xA6EEE4D9, false);
        refText(gfx, card.value, x + 24, y + 57, 520, 31, 0xFFF8F5EF, true);
        refText(gfx, card.sub, x + 38 + value, y + 69, sub, 16, card.color == 0 ? 0xA6EEE4D9 : 0xFF000000 | card.color, false);
        // Stats start at the wider header line plus 64, rounded up to a multiple of 48, and never
        // before 450. Label 200, right 100, value 250 and sub 120 give max(314, 384) + 64 = 448,
        // rounded up to 480.
        float statX = Math.max(450, (float) Math.ceil((64 + Math.max(label + 14 + right, value + 14 + sub)) / 48f) * 48f);
        // Remaining width up to 1416 is split among the stats, capped at 240 each; with statX 480
        // and three stats, 312 is capped to 240. Dividing by at least 1 keeps zero stats safe.
        float statW = Math.min(240, (1416 - statX) / Math.max(1, stats.size()));
        for (int i = 0; i < stats.size(); i++) {
            TabsView.Stat stat = stats.get(i);
            float sx = x + statX + i * statW;
            refText(gfx, stat.name(), sx, y + 24, statW - 20, 16, 0xA6EEE4D9, false);
            refText(gfx, stat.value(), sx, y + 60, statW - 20, 22, stat.color() == 0 ? 0xFFF8F5EF : 0xFF000000 | stat.color(), true);
        }
        float chartW = 900, sideX = x + 924, sideW = 516, rowY = y + 140;
        List<TabsView.Block> vs = refBlocks();
        TabsView.Block shift = refStyle("dropdown", "stock-period");
        // The metric, chart-kind and side toggles are found by their state tag rather than by
        // type.
        TabsView.Block metric = vs.stream().filter(b -> "stock-metric".equals(b.state)).findFirst().orElse(null);
        TabsView.Block chartKind = vs.stream().filter(b -> "stock-chart".equals(b.state)).findFirst().orElse(null);
        TabsView.Block side = vs.stream().filter(b -> "stock-side".equals(b.state)).findFirst().orElse(null);
        // Control row above the chart: period dropdown, then the toggles, split by separators.
        float toggleX0 = x;
        // `toggleX0` advances past each control drawn, and a 41px separator is drawn only between
        // two controls that are both present.
        if (shift != null) {
            float labelW = ui.width(nz(shift.label), 15, false) + 12;
            refText(gfx, shift.label, toggleX0, rowY + 14.5f, labelW, 15, 0xA6EEE4D9, false);
            RefDrop.drop(this, gfx, shift, toggleX0 + labelW, rowY, 150, 44, mouseX, mouseY);
            toggleX0 += labelW + 150;
        }
        if (shift != null && (metric != null || chartKind != null)) {
            GoUi.roundRaw(gfx, toggleX0 + 20, rowY + 10, 1, 24, 0, 0x30FFFFFF);
            toggleX0 += 41;
        }
        // `refToggle` returns the width it used, which moves the next control right.
        if (metric != null) toggleX0 += refToggle(gfx, metric.label, safe(metric.pills), toggleX0, rowY, mouseX, mouseY);
        if (metric != null && chartKind != null) {
            GoUi.roundRaw(gfx, toggleX0 + 20, rowY + 10, 1, 24, 0, 0x30FFFFFF);
            toggleX0 += 41;
        }
        if (chartKind != null) refToggle(gfx, chartKind.label, safe(chartKind.pills), toggleX0, rowY, mouseX, mouseY);
        // The band's bottom lies at least 460px below the control row; the chart and the side card
        // share its body top and height.
        Band band = new Band(rowY, 44, 20, rowY + Math.max(460, w - 140));
        referenceCandles(gfx, candle, x, band.body(), chartW, band.bodyH(), mouseX, mouseY);
        if (side != null) refToggle(gfx, side.label, safe(side.pills), sideX, band.top(), mouseX, mouseY);
        float y2 = band.body();
        refCard(gfx, sideX, y2, sideW, band.bodyH(), false);
        var steppers = refBlocks().stream().filter(b -> "stepper".equals(b.type)).toList();
        // Steppers stack 112px apart inside the side card.
        for (int i = 0; i < steppers.size(); i++) referenceStepper(gfx, steppers.get(i), sideX + 20, y2 + 26 + i * 112, sideW - 40, mouseX, mouseY);
        TabsView.Block actions = actionBar();
        if (actions != null) {
            var actionPills = safe(actions.pills);
            float actionY = y2 + 272, right2 = sideX + sideW - 20;
            // All action pills but the last are laid right to left from the card's right inner
            // edge with 8px gaps, and the last spans the full width on the row below. For pills A,
            // B, C, B is right-aligned with A to its left, and C sits below; a single pill only
            // gets the full-width row.
            for (int i = actionPills.size() - 2; i >= 0; i--) {
                float actionW = ui.width(actionPills.get(i).label(), 16, false) + 44;
                float actionX = right2 - actionW;
                refPill(gfx, actionPills.get(i), actionX, actionY, actionW, 44, mouseX, mouseY);
                right2 = actionX - 8;
            }
            if (!actionPills.isEmpty()) {
                refPill(gfx, actionPills.getLast(), sideX + 20, actionY + 44 + 14, sideW - 40, 44, mouseX, mouseY);
            }
        }
        TabsView.Block benefit = refFirst("label");
        if (benefit != null) refText(gfx, benefit.label, sideX + 22, y2 + 388, sideW - 44, 15, 0xA6EEE4D9, false);
        // The order page fits the window, so it does not scroll.
        contentHeight = 0;
        scroll = 0;
    }

}
