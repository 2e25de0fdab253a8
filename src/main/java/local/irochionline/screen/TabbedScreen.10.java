/*
 * Draws the hand-laid reference layouts for the home, shop, travel and content tabs onto a
 * GuiGraphics, using fixed pixel positions in a 1440-wide frame that starts at cx. Each card or
 * section is wrapped in a lift(...) scope whose Lift closes it again, so pose, fade and entry
 * state are restored before the next element is drawn. Data comes from the shared TabsView blocks
 * and places. Every enabled target also registers a hit region built with enc(slot, variant), and
 * blocked(travel) decides whether that region is active.
 */
package local.irochionline.screen;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.gui.GuiGraphics;

public final class TabbedScreen extends GoScreen {
    /**
     * Fallback gradient stops for the home hero, passed to refGradient only when Theme.tune()
     * returns null.
     */
    private static final int[] HERO_SHADE = {1963922472, 1175393320, 286200872, 988200};
    TabsView view;

    /**
     * Undoes whatever a lift scope changed, so it must be closed in try-with-resources around
     * exactly the draws it wraps. glow is the hover or press strength that callers feed into
     * refCard for enabled targets.
     */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed, faded, wave;
        private final float before;
        final float glow;
        Lift(GuiGraphics g, boolean pushed, boolean faded, boolean wave, float before, float glow) {
            this.g = g; this.pushed = pushed; this.faded = faded; this.wave = wave; this.before = before; this.glow = glow;
        }
        @Override public void close() {
            // Flushing happens before popPose so that geometry already batched under the lifted
            // pose is drawn with that pose and the faded alpha, not with the restored ones.
            if (faded) g.flush();
            if (pushed) g.pose().popPose();
            if (faded) { fade = before; unshade(); }
            if (wave) entering--;
        }
    }

    /**
     * Screen box of the third reward card on the home tab, filled while drawing that card, so it
     * is only set once at least three rewards exist.
     */
    float[] decoAllow;

    /**
     * Draws the home tab from top to bottom: the stage hero with its progress bar, a 3x2 quick-key
     * grid to its right, up to three reward cards, and a single records line. Each y offset is
     * derived from the hero band's bottom.
     */
    void referenceHome(GuiGraphics g, float cx, float top, double mx, double my) {
        var stage = refFirst("stage");
        var hero = new Band(top, 25, 20, top + 385.64062F);
        float sy = hero.body(), sh = hero.bodyH();
        if (stage != null) try (var ignored = lift(g, -1, cx, sy, 900, sh, mx, my, true)) {
            // Stage icons containing "wild" are swapped for a fixed forest image, and any other
            // icon is used as the photo path.
            refPhoto(g, stage.icon.contains("wild") ? "reference/forest-stage" : stage.icon, cx, sy, 900, sh, 24);
            // Animates toward the clamped bar value under the key "bar:home", so the fill eases in
            // across frames instead of jumping.
            float progress = springs.to("bar:home", 0, clamp(stage.bar), Springs.FILL);
            try (var ignoredSource = Theme.direct()) {
                var tune = Theme.tune();
                refGradient(g, cx, sy, 900, sh, 24, tune != null ? tune.shade() : HERO_SHADE);
                ThemeDeco.hero(g, cx, sy, 900, sh, 24);
                refText(g, stage.label, cx + 36, sy + 24, 500, 15.5F, -1, true);
                var value = stage.value;
                // Splits the value into a leading text, the number and an optional unit
                var stat = Pattern.compile("^(.*?)([0-9,]+)\\s*(마리|개|번|회|레벨|층)?$").matcher(value);
                // For the value "Total 1,250", group 1 is "Total", group 2 is "1,250" and the unit
                // is empty. The number is drawn large, and the unit is placed 8px past the
                // number's measured width. A value with no trailing digits falls through to one
                // wide line.
                if (stat.matches()) {
                    refText(g, stat.group(1).strip(), cx + 35, sy + 56, 475, 45, -1, true);
                    var number = stat.group(2);
                    var unit = stat.group(3) == null ? "" : stat.group(3);
                    refText(g, number, cx + 35, sy + 110, 400, 92, -1, true);
                    refText(g, unit, cx + 43 + ui.width(number, 92, true), sy + 132, 230, 65, -1, true);
                } else refText(g, value, cx + 35, sy + 56, 820, 45, -1, true);
                refText(g, stage.sub, cx + 36, sy + 205, 750, 17, -1, true);
                refText(g, "진행도", cx + 246, sy + 259, 100, 12.5F, 0xE6FFFFFF, true);
                ui.right(g, stage.barText, cx + 435, sy + 257, 15.5F, -1, true);
                GoUi.roundRaw(g, cx + 246, sy + 289, 189, 4.5F, 2.25F, 0x59FFFFFF);
                // Only negative spring overshoot is cut off, at zero; the track width of 189
                // scales the fill.
                GoUi.roundRaw(g, cx + 246, sy + 289, 189 * Math.max(0, progress), 4.5F, 2.25F, 0xE6FFFFFF);
            }
            var pills = safe(stage.pills);
            if (!pills.isEmpty()) {
                // Only the first pill is shown, and it is disabled when the pill itself is off or
                // its travel is blocked.
                var pill = pills.getFirst();
                refButton(g, pill.label(), pill.slot(), cx + 36, sy + 256, 184, 48, true, pill.enabled() && !blocked(pill.travel()), mx, my);
            }
        }
        try (var ignored = lift(g, -1, cx + 936, hero.top(), 504, hero.head(), mx, my, true)) { refText(g, "빠른 이동", cx + 936, hero.headY(22.5F), 504, 22.5F, 0xFFF8F5EF, true); }
        var key = refFirst("reference_quick");
        var keys = key == null ? List.<TabsView.Key>of() : safe(key.keys);
        for (int i = 0; i < 6; i++) {
            // Two rows share the band body with a 14px gap between them, and columns step by
            // 172.6667. For example, i = 4 gives column 1 and row 1, so cy = body + ch + 14.
            float ch = (hero.bodyH() - 14) / 2, cx_ = cx + 936 + i % 3 * 172.6667F, cy = hero.body() + i / 3 * (ch + 14);
            var k = i < keys.size() ? keys.get(i) : null;
            // The hover box is the drawn card size rounded up to 159 by 163.
            boolean hovered = mx >= cx_ && mx < cx_ + 159 && my >= cy && my < cy + 163;
            boolean enabled = k != null && k.slot() >= 0 && !blocked(k.travel());
            try (var ignored = lift(g, enabled ? enc(k.slot(), k.variant()) : -1, cx_, cy, 158.6667F, 162.8203F, mx, my, true)) {
                refCard(g, cx_, cy, 158.6667F, 162.8203F, enabled ? ignored.glow : hovered ? 1 : 0);
                // Empty slots fall back to fixed labels and icons for the first three positions.
                // Later empty slots get an empty label, which shows a "+" instead.
                String label = k == null ? i < 3 ? List.of("로비", "상점", "야생").get(i) : "" : k.label();
                String icon = i < 3 ? List.of("house", "shop", "compass").get(i) : label.isEmpty() ? "plus" : "compass";
                if (label.isEmpty()) refCenter(g, "+", cx_, cy + 61.91015F, 158.6667F, 39, 0xFFF8F5EF, false);
                else {
                    refIcon(g, icon, cx_ + 65.08335F, cy + 51, 28.5F, 0xFFF8F5EF);
                    refCenter(g, label, cx_ + 10, cy + 93, 139, 17.5F, 0xFFF8F5EF, true);
                }
                if (k != null && k.editSlot() >= 0) refText(g, "\u22ef", cx_ + 132, cy + 7, 20, 18, 0xA6EEE4D9, false);
            }
            // The edit region is a 26px square in the card's top-right corner, inside the card's
            // own region, and is registered before that region.
            if (k != null && k.editSlot() >= 0) hit(enc(k.editSlot(), k.editVariant()), cx_ + 128, cy + 4, 26, 26, true);
            if (k != null && k.slot() >= 0) hit(enc(k.slot(), k.variant()), cx_, cy, 159, 163, !blocked(k.travel()));
        }

        float y = hero.bottom() + 30;
        try (var ignored = lift(g, -1, cx, y, 1440, 25, mx, my, true)) {
            refText(g, "오늘 보상", cx, y + 1, 900, 22.5F, 0xFFF8F5EF, true);
            headingLink(g, "오늘 보상", cx, y + 1, mx, my);
        }
        var rewards = refFirst("home_rewards");
        var cards = rewards == null ? List.<TabsView.Block>of() : safe(rewards.items);
        // Rewards are capped at three cards with a 486.6667 stride, which leaves a 20px gap
        // between the 466.6667-wide cards.
        for (int i = 0; i < Math.min(3, cards.size()); i++) {
            var item = cards.get(i); float x = cx + i * 486.6667F, yy = y + 46;
            try (var ignored = lift(g, -1, x, yy, 466.6667F, 224, mx, my, true)) {
                refCard(g, x, yy, 466.6667F, 224, false);
                if (i == 2) decoAllow = GoUi.screenBox(g, x, yy, 466.6667F, 224);
                refPic(g, item.lead != null ? item.lead : new TabsView.Pic(item.item, "", 1, "", ""), x + 24, yy + 27, 58);
                refText(g, item.label, x + 108, yy + 22, 326, 25, 0xFFF8F5EF, true);
                var lines = safe(item.bands);
                // When there are no bands, the single value is used as the only body line. At most
                // three lines are drawn, 27px apart.
                if (lines.isEmpty()) lines = List.of(item.value);
                for (int j = 0; j < Math.min(3, lines.size()); j++) refText(g, lines.get(j), x + 108, yy + 68 + j * 27, 326, 17.5F, 0xA6EEE4D9, true);
                var buttons = safe(item.pills);
                // The sub text is skipped when it equals the first button's label, so the same
                // words are not shown twice in one card.
                if (!(!buttons.isEmpty() && nz(item.sub).equals(buttons.getFirst().label()))) refText(g, item.sub, x + 31.5F, yy + 224 - 24 - 14.5F, 210, 14.5F, 0xA6EEE4D9, true);
                if (!buttons.isEmpty()) refPill(g, buttons.getFirst(), x + 466.6667F - 30 - 168, yy + 224 - 18 - 36, 168, 36, mx, my);
            }
        }
        y += 282;
        // Only the first row of the first non-empty "list" block is shown. When no such block
        // exists, the text blocks are drawn instead.
        var recordsBlock = view.blocks().stream().filter(v -> "list".equals(v.type) && !safe(v.rows).isEmpty()).findFirst().orElse(null);
        try (var ignored = lift(g, -1, cx, y, 1440, 38, mx, my, true)) {
            if (recordsBlock != null) {
                var row = recordsBlock.rows.getFirst(); float px = cx;
                if (!nz(row.tag()).isEmpty()) {
                    // The badge is the tag width plus 8px of padding on each side, and the
                    // following text starts 12px after it.
                    float badge = ui.width(row.tag(), 12, true) + 16;
                    GoUi.roundRaw(g, px, y + 9, badge, 20, 10, 0xFFB8434D);
                    ui.center(g, row.tag(), px + badge / 2, y + 13, 12, 0xFFF8F5EF, true);
                    px += badge + 12;
                }
                refText(g, row.name(), px, y + 10, 200, 18, 0xFFF8F5EF, false);
                float nameW = Math.min(200, ui.width(nz(row.name()), 18, false));
                px += nameW + 14;
                // The " · " separator appears only when both the description and the value are
                // non-empty.
                String text = nz(row.desc()) + (nz(row.desc()).isEmpty() || nz(row.value()).isEmpty() ? "" : " · ") + timed(nz(row.value()), row.until());
                refText(g, text, px, y + 12, 420, 15, 0xA6EEE4D9, false);
                px += Math.min(420, ui.width(text, 15, false)) + 18;
                if (!nz(row.pill()).isEmpty()) refButton(g, row.pill(), row.pillSlot(), px, y, Math.max(96, ui.width(row.pill(), 16, false) + 40), 38, false, row.enabled() && !blocked(row.travel()), mx, my);
            } else for (var b : view.blocks()) if ("text".equals(b.type)) refText(g, timed(b.value, b.until), cx, y + 12, 1200, 14.5F, 0xA6EEE4D9, true);
        }
    }

    /**
     * Draws the shop grid of places, three per row, with an optional inbox button above the grid
     * when a block is in state "market_waiting".
     */
    void referenceShop(GuiGraphics g, float cx, float top, double mx, double my) {
        var inbox = refBlocks().stream().filter(v -> "market_waiting".equals(v.state)).findFirst().orElse(null);
        boolean mail = false;
        if (inbox != null) referenceInboxButton(g, inbox, cx + 1260, top - 64, mx, my);
        // With mail false, cards are 464 by 214 and rows are 238 apart, so the (464 - x) / 2
        // centring offset below is zero.
        float x = mail ? 412 : 464, y = mail ? 190 : 214, gy = mail ? 206 : 238;
        var places = refPlaces();
        for (int i = 0; i < places.size(); i++) {
            var p = places.get(i); float cx_ = cx + i % 3 * 488 + (464 - x) / 2, cy = top + i / 3 * gy;
            // Rewrites shop card image paths into the reference image folder. Paths without that
            // prefix are used unchanged.
            String image = p.image().replace("place/shop_card_", "reference/shop-legacy/");
            boolean hovered = mx >= cx_ && mx < cx_ + x && my >= cy && my < cy + y, enabled = p.slot() >= 0 && !blocked(p.travel());
            try (var ignored = lift(g, enabled ? enc(p.slot(), p.variant()) : -1, cx_, cy, x, y, mx, my, true)) {
                refCard(g, cx_, cy, x, y, false);
                refPhoto(g, image, cx_, cy, x, y, 18);
                float active = enabled ? ignored.glow : hovered ? 1 : 0;
                // A faint white overlay is drawn only when the glow or hover strength exceeds
                // 0.01, which avoids an invisible extra draw.
                if (active > .01F) GoUi.roundRaw(g, cx_, cy, x, y, 18, faded(0x10FFFFFF, active));
                if (!nz(p.sub()).isEmpty()) refText(g, p.sub(), cx_ + 20, cy + 18, x - 40, 14, 0xA6EEE4D9, false);
            }
            if (p.slot() >= 0) hit(enc(p.slot(), p.variant()), cx_, cy, x, y, !blocked(p.travel()));
        }
    }

    /**
     * Segment 1 lays out the lobby: two large places, then a five-column facility grid. Any other
     * segment shows the first place as a hero, wild-channel keys beside it, the remaining places,
     * and a second keys block as custom warps.
     */
    void referenceTravel(GuiGraphics g, float cx, float top, double mx, double my) {
        var places = refPlaces();
        if (view.segment() == 1) {
            for (int i = 0; i < Math.min(2, places.size()); i++) refPlace(g, places.get(i), cx + i * 732, top, 708, 300, mx, my);
            refHeading(g, "로비 시설", cx, top + 330, 1440);
            for (int i = 2; i < places.size(); i++) refPlace(g, places.get(i), cx + (i - 2) % 5 * 292, top + 374 + (i - 2) / 5 * 192, 272, 170, mx, my);
            return;
        }
        var hero = new Band(top, 32, 20, top + 300);
        if (!places.isEmpty()) refPlace(g, places.getFirst(), cx, hero.body(), 708, hero.bodyH(), mx, my);
        var keyBlock = refBlocks().stream().filter(v -> "keys".equals(v.type)).toList();
        if (!keyBlock.isEmpty()) {
            refHeading(g, "야생 채널", cx + 732, hero.headY(22), 708);
            // The channel grid has five columns and at least two rows. For example, 7 keys give
            // (7+4)/5 = 2 rows and 12 keys give 3, and the band body is split evenly after the
            // 12px row gaps.
            var keys = safe(keyBlock.getFirst().keys); int rows = Math.max(2, (keys.size() + 4) / 5);
            float rowH = (hero.bodyH() - 12 * (rows - 1)) / rows;
            for (int i = 0; i < keys.size(); i++) {
                var k = keys.get(i); float kx = cx + 732 + i % 5 * 144, ky = hero.body() + i / 5 * (rowH + 12);
                boolean hovered = mx >= kx && mx < kx + 132 && my >= ky && my < ky + rowH, enabled = k.slot() >= 0 && !blocked(k.travel());
                try (var ignored = lift(g, enabled ? enc(k.slot(), k.variant()) : -1, kx, ky, 132, rowH, mx, my, true)) {
                    // Vertically centres the 108px-tall label-and-sub block inside a row of
                    // whatever height.
                    float ty = ky + (rowH - 108) / 2;
                    refCard(g, kx, ky, 132, rowH, enabled ? ignored.glow : hovered ? 1 : 0);
                    refCenter(g, k.label(), kx + 4, ty + 20, 124, 25, 0xFFF8F5EF, true);
                    refCenter(g, k.sub(), kx + 4, ty + 64, 124, 14, 0xA6EEE4D9, false);
                }
                if (k.slot() >= 0) hit(enc(k.slot(), k.variant()), kx, ky, 132, rowH, !blocked(k.travel()));
            }
        }
        for (int i = 1; i < places.size(); i++) refPlace(g, places.get(i), cx + (i - 1) * 292, top + 332, 272, 166, mx, my);
        if (keyBlock.size() > 1) {
            refHeading(g, "커스텀 워프", cx, top + 532, 1440);
            var keys = safe(keyBlock.get(1).keys);
            for (int i = 0; i < keys.size(); i++) {
                var k = keys.get(i); float kx = cx + i % 5 * 292, ky = top + 578 + i / 5 * 86;
                try (var ignored = lift(g, k.slot() >= 0 && !blocked(k.travel()) ? enc(k.slot(), k.variant()) : -1, kx, ky, 272, 70, mx, my, true)) {
                    refCard(g, kx, ky, 272, 70, ignored.glow);
                    if (nz(k.sub()).isEmpty()) refText(g, k.label(), kx + 20, ky + 22, 212, 18, 0xFFF8F5EF, false);
                    else {
                        refText(g, k.label(), kx + 20, ky + 13, 204, 18, 0xFFF8F5EF, false);
                        refText(g, k.sub(), kx + 20, ky + 40, 204, 13, 0xA6EEE4D9, false);
                    }
                    if (k.editSlot() >= 0) refButton(g, "\u22ef", enc(k.editSlot(), k.editVariant()), kx + 230, ky + 17, 30, 36, false, true, mx, my);
                }
                // The hit width of 226 stops short of the edit button drawn at kx + 230, so clicks
                // there reach the button and not the warp.
                if (k.slot() >= 0) hit(enc(k.slot(), k.variant()), kx, ky, 226, 70, !blocked(k.travel()));
            }
        }
    }

    /**
     * Places each shelf on a 9-column tile grid. Its column comes from at[0] and its row is the
     * rank of at[1] among all distinct at[1] values, so rows pack together with no empty gaps.
     */
    void referenceContent(GuiGraphics g, float cx, float top, double mx, double my) {
        var shelves = refBlocks().stream().filter(v -> "shelf".equals(v.type) && v.at != null).toList();
        var rows = shelves.stream().map(v -> v.at[1]).distinct().sorted().toList();
        // With 8 gaps of 14, a tile is (1440 - 112) / 9 ≈ 147.56 wide, the stride is ≈ 161.56, and
        // each row adds 38px of heading plus 34px below the tile.
        float gap = 14, tile = (1440 - gap * 8) / 9, stride = tile + gap, rowH = 38 + tile + 34;
        for (var shelf : shelves) {
            // Converts the shelf's x into a column index. For example, at[0] = 212 gives 212 /
            // 70.666664 ≈ 3, which is column 3.
            int sx = Math.round(shelf.at[0] / 70.666664F), sy = rows.indexOf(shelf.at[1]);
            var tiles = safe(shelf.shelves); float x = cx + sx * stride, y = top + sy * rowH;
            refHeading(g, nz(shelf.label), x, y, tiles.size() * stride - gap);
            // Tiles that would run past the ninth column are not drawn.
            for (int i = 0; i < tiles.size() && sx + i < 9; i++)
                refTile(g, tiles.get(i), x + i * stride, y + 22 + 16, tile, mx, my);
        }
    }


}
