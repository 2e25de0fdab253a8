/*
 * Draws a tabbed menu screen in one pass. Everything is laid out at double resolution inside a
 * half-scale pose. A side rail of tabs and a bottom quick dock are drawn through `Side` transforms
 * at their own panel scale, so their hit boxes are first mapped back to canvas coordinates. At the
 * end, every hit, field, slider and map box recorded during the pass is halved into screen units.
 * The static `fade`, the `entering` counter and `GoUi.blockers` are shared with the drawing
 * helpers. `Lift` scopes restore them as each block closes.
 */
package local.irochionline.screen;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;

public final class TabbedScreen extends GoScreen {
    /**
     * Supplies tabs, quick entries, crumbs, blocks, wallet amounts and titles; `referenceDraw`
     * reads it throughout.
     */
    TabsView view;
    /**
     * When set, `pageAt` is left unchanged and the tab-title spring is given 0L instead of the
     * current time.
     */
    boolean drawingBackdrop;
    /**
     * Hold reference coordinates (0 to `refH`) while drawing and are switched to screen units once
     * `referenceDraw` finishes.
     */
    float areaTop, areaBottom;
    /**
     * Rows have indexes 0 to 3 and 5 halved at the end of a draw; index 4 is left as recorded.
     */
    final Map<Integer, float[]> fieldBoxes = new HashMap<>();

    /**
     * Geometry is recorded in reference coordinates and halved after drawing; `min` and `max` are
     * copied unchanged.
     */
    record SliderBox(float x, float y, float w, float h, float trackX, float trackW,
                     long min, long max) {}

    final Map<Integer, SliderBox> sliderBoxes = new HashMap<>();
    final RefBlocks blocks = new RefBlocks(this);
    /**
     * Picks the glyph shown on button slot -101.
     */
    boolean expandedLayout = TabbedScreen.expandedLayoutPreference;

    // Maps between canvas coordinates and a panel drawn at its own scale from an anchor.
    record Side(float ax, float ay, float ps) {
        double x(double v) { return (v - ax) * ps; }
        double y(double v) { return (v - ay) * ps; }
        float cx(float v) { return ax + v / ps; }
        float cy(float v) { return ay + v / ps; }
        /**
         * Translates to the anchor and then scales by 1/ps, so panel-local drawing lands at
         * `cx`/`cy`; the caller must pop the pose.
         */
        void push(GuiGraphics g, float z) {
            g.pose().pushPose();
            g.pose().translate(ax, ay, z);
            g.pose().scale(1.0F / ps, 1.0F / ps, 1.0F);
        }

        /**
         * Converts only hits added since `from`, so earlier canvas hits are untouched; a negative
         * radius stays -1 rather than being scaled.
         */
        void hits(List<GoScreen.Hit> list, int from) {
            for (int i = from; i < list.size(); i++) {
                GoScreen.Hit h = list.get(i);
                list.set(i, new GoScreen.Hit(h.slot(), cx(h.x()), cy(h.y()), h.w() / ps,
                    h.h() / ps, h.enabled(), h.r() < 0.0F ? -1.0F : h.r() / ps));
            }
        }
    }

    /**
     * Shared by every draw; reset to 1 at the start and end of `referenceDraw` and restored to its
     * previous value when a fading `Lift` closes.
     */
    static float fade = 1.0F;
    long pageAt;
    /**
     * Reset to zero each draw; a `Lift` created with `wave` decrements it on close.
     */
    int entering;

    /**
     * Undoes a block's pose push and fade when it closes, so every block inside a
     * try-with-resources ends with the outer state restored.
     */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed;
        private final boolean faded;
        private final boolean wave;
        private final float before;
        final float glow;
        Lift(GuiGraphics g, boolean pushed, boolean faded, boolean wave, float before, float glow) {
            this.g = g; this.pushed = pushed; this.faded = faded; this.wave = wave;
            this.before = before; this.glow = glow;
        }

        @Override
        public void close() {
            // Flushing before the pop renders the queued geometry with the pushed pose and current
            // fade before either changes.
            if (faded) g.flush();
            if (pushed) g.pose().popPose();
            if (faded) {
                fade = before;
                unshade();
            }
            if (wave) entering--;
        }
    }

    /**
     * Indexed by tab position; the rail loops read an entry for every tab, so these must be at
     * least `view.tabs().size()` long by then.
     */
    float[] railW = new float[0];
    float[] railOpen = new float[0];
    float[] railThin = new float[0];
    /**
     * Width of the hero pane beside the rail; its corner radius is half of it, capped at 32.
     */
    float railColumn = 64.0F;
    /**
     * Cleared before content is drawn and passed to `ThemeDeco.layer` afterwards.
     */
    float[] decoAllow;

    /**
     * For these tabs without crumbs the page draws its own header, so content starts at 149 and
     * the title and meta lines are skipped.
     */
    static final Set<String> OWN_HEAD =
        Set.of("home", "dex", "dungeon", "content");
    final List<MapBox> mapBoxes = new ArrayList<>();

    /**
     * Order matters: backdrop and frame, header, wallet, page content, decoration, rail, then
     * dock. Each later layer sits above the earlier ones, and hits recorded from `from` onward are
     * rescaled in a single pass at the end.
     */
    void referenceDraw(GuiGraphics g, double mouseX, double mouseY) {
        // The reference layout is drawn at twice the resolution; boxes are halved back at the end.
        float refW = canvasW() * 2.0F, refH = canvasH() * 2.0F;
        // Pointer doubled into reference coordinates, matching the half-scale pose pushed below.
        double hx = mouseX * 2.0, hy = mouseY * 2.0;
        // While a dropdown is open, the dropdowns follow the pointer stored in `dropMouse` rather
        // than the live mouse.
        double px = dropOpen.isEmpty() ? hx : dropMouse[0] * 2.0;
        double py = dropOpen.isEmpty() ? hy : dropMouse[1] * 2.0;
        // Only hits appended during this call are rescaled at the end, so earlier entries stay in
        // screen units.
        int from = hits.size();
        drawFirst = from;
        dropKeys.clear();
        fade = 1.0F;
        entering = 0;
        if (!drawingBackdrop) pageAt = springs.page(pageKey(), System.nanoTime());
        areaTop = 0.0F;
        areaBottom = refH;
        // This push is popped at the very end, after the dock.
        g.pose().pushPose();
        g.pose().scale(0.5F, 0.5F, 1.0F);
        float ps = panelScale();
        float sc = baseLayoutScale();
        // Panel size in reference units, e.g. width=400, ps=1, sc=1 gives rw=800.
        float rw = 2 * width * ps / sc, rh = 2 * height * ps / sc;
        // Zero when ps=1, which makes the `side` x-anchor 0 and removes the 28 and 44 offsets;
        // with ps=0.5 grow=1 and the `side` anchor x becomes 112-224=-112.
        float grow = 1.0F / ps - 1.0F;
        Side side = new Side(112.0F - 112.0F / ps, (refH - rh / ps) / 2.0F + 28.0F * grow, ps);
        Side dock = new Side(refW / 2.0F - rw / (2.0F * ps) - 44.0F * grow,
            refH - 80.0F - (rh - 80.0F) / ps, ps);
        // Measured with the mouse in rail-local units; the result shifts the shell and header
        // right by the rail's extra width.
        float railOff = railMeasure(rh, side.x(hx), side.y(hy));
        // `railOff` is in panel units, so dividing by `ps` converts it to canvas units before
        // adding it to the shell's left edge.
        float shellOx = 112.0F + railOff / ps;
        float dockW = dockWidth(safe(view.quick()).size());
        float glassX = (rw - dockW) / 2.0F;
        float glassY = rh - 63.0F;
        boolean hasGlass = !safe(view.quick()).isEmpty();
        // Each pane array is x, y, width, height, corner radius; the hero pane is expressed in
        // `side` canvas coordinates.
        float[] openSlot = {shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F, 33.0F},
            heroSlot = {side.cx(24.0F), side.cy(24.0F), railColumn / ps, (rh - 104.0F) / ps,
                Math.min(32.0F, railColumn / 2.0F) / ps};
        // The dock pane is added only when there are quick entries, matching the frame drawn in
        // the dock section.
        if (hasGlass) {
            Glass.panes(g, openSlot, heroSlot,
                new float[] {dock.cx(glassX), dock.cy(glassY), dockW / ps, 45.0F / ps, 22.5F / ps});
        } else {
            Glass.panes(g, openSlot, heroSlot);
        }
        GoUi.refFrame(g, shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F, 33.0F,
            ThemeArt.backdrop(g, shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F, 33.0F));
        frameAt = GoUi.screenBox(g, shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F);
        ThemeDeco.sky(g, shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F, 33.0F);
        try (Theme.Direct direct = Theme.direct()) {
            GoUi.rectRaw(g, shellOx + 2.25F, 111.0F, refW - 28.5F - shellOx, 1.5F, Theme.line);
        }

        // Header: logo ring, title and current tab name, shifted with the rail.
        g.pose().pushPose();
        g.pose().translate(railOff, 0.0F, 0.0F);
        // Four colored sectors span the five stops, all rotated back by 0.35 radians.
        int[] ringColors = {-880266, -1321077, -8661553, -527640};
        float[] ringStops = {0.0F, 0.35F, 0.52F, 0.79F, 1.0F};
        for (int i = 0; i < 4; i++) {
            GoUi.sector(g, 161.0, 68.0, 11.0, 17.0, 6.283185307179586 * ringStops[i] - 0.35,
                6.283185307179586 * ringStops[i + 1] - 0.35, ringColors[i]);
        }
        GoUi.roundRaw(g, 155.0F, 62.0F, 12.0F, 12.0F, 6.0F, -527640);
        refText(g, "IROCHI", 192.0F, 58.0F, 108.0F, 19.0F, -461329, true);
        GoUi.rectRaw(g, 310.0F, 57.0F, 1.0F, 22.0F, 520093695);
        String tabName = view.tabs().stream()
            .filter(x -> x.id().equals(view.tab()))
            .map(TabsView.Tab::name).findFirst().orElse(view.title());
        // The title fades through a spring keyed by the current tab, so switching tabs animates
        // only this label.
        try (Lift lift = lift(g, -1, 337.0F, 55.0F, 250.0F, 24.0F, hx, hy, true, true,
                drawingBackdrop ? 0L : springs.tab(view.tab(), System.nanoTime()))) {
            refText(g, tabName, 337.0F, 55.0F, 250.0F, 24.0F, -461329, false);
        }
        g.pose().popPose();

        // Close / layout buttons and the wallet.
        float walletR = refW - 159.0F;
        refButton(g, "\u00d7", -100, refW - 92.0F, 50.0F, 36.0F, 36.0F, false, true, hx, hy);
        refButton(g, expandedLayout ? "\u2199" : "\u2197", -101, refW - 136.0F, 50.0F, 36.0F, 36.0F,
            false, true, hx, hy);
        String money = nz(view.money());
        String cash = nz(view.cash());
        float cashW = ui.width(cash, 26.0F, true) + 76.0F;
        float moneyW = ui.width(money, 26.0F, true) + 71.0F;
        float cashX = walletR - cashW;
        float moneyX = cashX - 32.0F - moneyW;
        g.pose().pushPose();
        // Rotating 45 degrees about (cashX+12, 68) turns the rounded square into a diamond centred
        // there.
        g.pose().translate(cashX + 12.0F, 68.0F, 0.0F);
        g.pose().mulPose(Axis.ZP.rotationDegrees(45.0F));
        GoUi.roundGradient(g, -8.0F, -8.0F, 16.0F, 16.0F, 1.5F, -1966081, -8140845);
        g.pose().popPose();
        refText(g, cash, cashX + 31.0F, 54.0F, cashW, 26.0F, -461329, true);
        refText(g, "\uce90\uc2dc", cashX + 36.0F + ui.width(cash, 26.0F, true), 62.0F, 40.0F, 17.0F,
            -890575654, false);
        GoUi.icon(g, "won", moneyX, 54.0F, 28.0F);
        refText(g, money, moneyX + 35.0F, 54.0F, moneyW, 26.0F, -461329, true);
        refText(g, "\uc6d0", moneyX + 40.0F + ui.width(money, 26.0F, true), 62.0F, 20.0F, 17.0F,
            -890575654, false);

        // Collects boxes drawn by page content; taken at the end of the content section and handed
        // to the decoration layer so it can avoid them.
        GoUi.blockers = new ArrayList<>();
        decoAllow = null;
        // Centres the 1440-wide content column in the space right of the rail, e.g. refW=2000
        // gives left=112+212=324.
        float left = 112.0F + (refW - 136.0F - 1440.0F) / 2.0F;
        float top = 223.0F;
        // Bounds that dropdowns opened by this page are kept within.
        dropLeft = left;
        dropRight = left + 1440.0F;
        dropBottom = refH - 80.0F - 16.0F;
        if (view.storage()) {
            boolean hasSegments = !safe(view.segments()).isEmpty();
            if (hasSegments) referenceSegments(g, left, 149.0F, hx, hy);
            try (Lift lift = lift(g, -1, left, 159.0F, 1440.0F, refH - 80.0F - 159.0F, hx, hy, true)) {
                // The hint, or a fallback label, is shown only when there are no segments but
                // there are chip labels.
                if (!hasSegments && chipLabels().size() > 0) {
                    refText(g, nz(view.hint()).isEmpty() ? "\uac00\ubc29" : view.hint(), left, 159.0F,
                        250.0F, 22.0F, -461329, true);
                }
                referenceStorage(g, left, hx, hy);
            }
        } else {
            float metaW = 450.0F;
            // A tab in `OWN_HEAD` counts as self-headed only while it has no crumbs.
            boolean ownHead = safe(view.crumbs()).isEmpty() && OWN_HEAD.contains(view.tab());
            if (ownHead) top = 149.0F;
            if (!safe(view.crumbs()).isEmpty()) {
                try (Lift lift = lift(g, -1, left, 150.0F, 1440.0F, 42.0F, hx, hy, true)) {
                    TabsView.Crumb last = view.crumbs().getLast();
                    String back = "\u2039 " + last.label();
                    // Back button width follows its label plus 36 padding, capped at 560.
                    float backW = Math.min(560.0F, ui.width(back, 16.0F, false) + 36.0F);
                    refButton(g, back, enc(last.slot(), last.variant()), left, 150.0F, backW, 42.0F,
                        false, last.slot() >= 0, hx, hy);
                    float titleX = left + backW + 8.0F;
                    refText(g, view.title(), titleX + 14.0F, 158.0F,
                        Math.max(0.0F, 1440.0F - (titleX - left) - 14.0F), 24.0F, -461329, true);
                    // Meta gets whatever the row has left after the back button and title, minus
                    // 40, clamped to 0 to 900.
                    metaW = Math.max(0.0F, Math.min(900.0F,
                        1440.0F - (titleX + 14.0F - left) - ui.width(nz(view.title()), 24.0F, true) - 40.0F));
                }
            } else if (!safe(view.segments()).isEmpty() && !ownHead) {
                referenceSegments(g, left, 149.0F, hx, hy);
            } else if (!ownHead) {
                try (Lift lift = lift(g, -1, left, 159.0F, 800.0F, 22.0F, hx, hy, true)) {
                    refText(g, view.title(), left, 159.0F, 800.0F, 22.0F, -461329, true);
                }
            }
            String meta = nz(view.meta());
            // The hint joins the meta line only on pages with crumbs, separated by a middle dot
            // when meta is already present.
            if (!safe(view.crumbs()).isEmpty() && !nz(view.hint()).isEmpty()) {
                meta = meta.isEmpty() ? view.hint() : meta + " \u00b7 " + view.hint();
            }
            if (!meta.isEmpty() && !ownHead) {
                try (Lift lift = lift(g, -1, left + 1440.0F - metaW, 165.0F, metaW, 15.0F, hx, hy, true)) {
                    ui.right(g, ui.fit(meta, metaW, 15.0F, false), left + 1440.0F, 165.0F, 15.0F,
                        -1494293287, false);
                }
            }
            // A page with crumbs, or one whose only block is of type "empty", is not plain and
            // never reaches the per-tab switch below.
            boolean plainPage = safe(view.crumbs()).isEmpty()
                && (view.blocks().size() != 1 || view.blocks().getFirst() == null
                    || !"empty".equals(view.blocks().getFirst().type));
            TabsView.Block navigation = refFirst("rating_navigation");
            // Navigation chips take a 62-unit row, pushing every later block down.
            if (navigation != null) {
                refChips(g, safe(navigation.pills), left, top, 1440.0F, hx, hy);
                top += 62.0F;
            }
            // These specialised renderers are independent checks, so several can draw in the same
            // frame.
            boolean iv = refBlocks().stream().anyMatch(b -> "builder_iv".equals(b.state));
            if (iv) referenceIv(g, left, top, refH - 110.0F - top, hx, hy);
            boolean lobby = refFirst("rating_lobby") != null;
            boolean order = refFirst("candles") != null && refFirst("stepper") != null;
            if (lobby) referenceRatingLobby(g, left, top, refH - 110.0F - top, hx, hy);
            if (order) referenceOrder(g, left, top, refH - 110.0F - top, hx, hy);
            boolean ranking = refFirst("rating_table") != null;
            if (ranking) referenceRanking(g, left, top, hx, hy);
            boolean tiers = refFirst("rating_tiers") != null;
            if (tiers) referenceRatingTiers(g, left, top, refH - 110.0F - top, hx, hy);
            boolean market = refBlocks().stream().anyMatch(b -> "market_navigation".equals(b.state));
            if (market) referenceMarket(g, left, top, refH - 110.0F - top, hx, hy);
            boolean land = "village".equals(view.tab()) && refFirst("territory") != null
                && "land".equals(refFirst("territory").state);
            if (land) referenceVillage(g, left, top, hx, hy);
            TabsView.Block[] createBlocks = villageCreate();
            if (createBlocks != null) {
                referenceVillageCreate(g, createBlocks, left, top, refH - 110.0F - top, hx, hy);
            }
            TabsView.Block history = refBlocks().stream()
                .filter(b -> "village-vault-history".equals(b.state)).findFirst().orElse(null);
            if (history != null) referenceVaultHistory(g, history, left, top, refH - 110.0F - top, hx, hy);
            TabsView.Block bagSettings = refFirst("bag_settings");
            if (bagSettings != null) referenceBagSettings(g, bagSettings, left, hx, hy);
            boolean drawn;
            // Any specialised renderer counts as the page's content; otherwise only plain pages
            // try the per-tab layouts.
            if (iv || lobby || order || ranking || tiers || market || land || createBlocks != null
                    || history != null || bagSettings != null) {
                drawn = true;
            } else if (!plainPage) {
                drawn = false;
            } else {
                drawn = switch (view.tab()) {
                    case "home" -> {
                        referenceHome(g, left, 149.0F, hx, hy);
                        yield true;
                    }
                    case "shop" -> {
                        if (view.segment() == 0) referenceShop(g, left, top, hx, hy);
                        else referenceMarket(g, left, top, refH - 110.0F - top, hx, hy);
                        yield true;
                    }
                    case "travel" -> {
                        referenceTravel(g, left, top, hx, hy);
                        yield true;
                    }
                    case "content" -> {
                        referenceContent(g, left, top, hx, hy);
                        yield true;
                    }
                    case "dex" -> {
                        referenceDex(g, left, 149.0F, hx, hy);
                        yield true;
                    }
                    case "settings" -> {
                        if (view.segment() == 1) referenceWardrobe(g, left, top, hx, hy);
                        else referenceSettings(g, left, top, hx, hy);
                        yield true;
                    }
                    case "village" -> {
                        referenceVillage(g, left, top, hx, hy);
                        yield true;
                    }
                    case "rewards" -> {
                        referenceRewards(g, left, top, hx, hy);
                        yield true;
                    }
                    default -> false;
                };
            }
            // Unmatched pages try a ranking table, then a shop page, and finally the generic
            // fallback.
            if (!drawn) {
                if (refFirst("rating_table") != null) {
                    referenceRanking(g, left, top, hx, hy);
                } else if (refFirst("reference_shop") != null) {
                    referenceShopPage(g, left, top, hx, hy);
                } else {
                    referenceFallback(g, left, top, 1440.0F, refH - 80.0F - top - 30.0F, hx, hy);
                }
            }
            // Drawn last within the content so open dropdowns overlap it, using the frozen pointer
            // when one is open.
            RefDrop.drops(this, g, px, py);
        }
        var blockers = GoUi.blockers;
        GoUi.blockers = null;
        g.pose().pushPose();
        // Raised to z 20 so decoration lies above the page content.
        g.pose().translate(0.0F, 0.0F, 20.0F);
        ThemeDeco.layer(g, shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F, 33.0F, blockers, decoAllow);
        g.pose().popPose();

        // Tab rail.
        int railFrom = hits.size();
        // The rail is drawn in `side` space at z 30 and popped after the tab loop.
        side.push(g, 30.0F);
        railPanel(g, rh);
        int tabCount = view.tabs().size();
        int ai = -1;
        for (int i = 0; i < tabCount; i++) {
            if (view.tabs().get(i).id().equals(view.tab())) ai = i;
        }
        // The active chip's edges spring toward its row centre ±22; null when the current tab is
        // not in the list.
        float[] rs = ai < 0 ? null : slide("ref:rail", railMid(ai, rh) - 22.0F, railMid(ai, rh) + 22.0F, 2.0F);
        // The chip counts as moving while either edge is more than 0.5 units from its target.
        boolean moving = rs != null && (Math.abs(rs[0] - (railMid(ai, rh) - 22.0F)) > 0.5F
            || Math.abs(rs[1] - (railMid(ai, rh) + 22.0F)) > 0.5F);
        for (int c = 0; c < tabCount; c++) {
            // Only cells wider than 44.5 get a background; the active cell's static background is
            // drawn only while its chip is still sliding.
            if ((c != ai || moving) && !(railW[c] <= 44.5F)) {
                float cellH = railCellH(c, rh);
                // Opening is smoothed with open*open*(3-2*open), e.g. width 48 gives open 0.25 and
                // 0.15625, and width 52 gives 0.5 and 0.5.
                float open = clamp((railW[c] - 44.0F) / 16.0F);
                try (Theme.Direct direct = Theme.direct()) {
                    railCell(g, 34.0F, railMid(c, rh) - cellH / 2.0F, railW[c], cellH,
                        open * open * (3.0F - 2.0F * open), false);
                }
            }
        }
        if (ai >= 0) {
            float gap = 44.0F * rs[2];
            // Chip height is the sprung span plus the open extension, scaled down by `railThin`.
            float cellH = (rs[1] - rs[0] + (railOpenH(rh) - 44.0F) * railOpen[ai]) * (1.0F - railThin[ai]);
            try (Theme.Direct direct = Theme.direct()) {
                railCell(g, 34.0F + gap / 2.0F, (rs[0] + rs[1] - cellH) / 2.0F,
                    Math.max(38.0F, railW[ai] - gap), cellH, 1.0F, true);
            }
        }
        for (int c = 0; c < tabCount; c++) {
            TabsView.Tab tab = view.tabs().get(c);
            float tabY = railMid(c, rh) - 22.0F;
            float tabW = railW[c];
            boolean chip = c == ai;
            refIcon(g, tab.icon(), 44.0F, tabY + 10.0F, 24.0F, -461329);
            // Labels appear once a cell passes 61 wide. E.g. a 100-wide name gives a divisor of
            // 115, so width 118.5 makes shown 0.5 and alpha 127.
            if (tabW > 61.0F) {
                float shown = Math.clamp((tabW - 61.0F)
                    / Math.max(1.0F, ui.width(tab.name(), 18.0F, false) + 76.0F - 61.0F), 0.0F, 1.0F);
                // Clip the label to the opened part of the cell, in screen pixels.
                Matrix4f m = g.pose().last().pose();
                // With no rotation in the pose, m00/m11 scale and m30/m31 translate, giving the
                // label box in screen pixels for the scissor.
                int x0 = (int) (m.m00() * 83.0F + m.m30());
                int y0 = (int) (m.m11() * tabY + m.m31());
                int x1 = (int) (m.m00() * (34.0F + tabW - 10.0F) + m.m30());
                int y1 = (int) (m.m11() * (tabY + 44.0F) + m.m31());
                // Flushing before enabling the scissor keeps earlier geometry unclipped, and
                // flushing before disabling it clips the label.
                g.flush();
                g.enableScissor(x0, y0, x1, y1);
                ui.pushAuditClip(x0, y0, x1, y1);
                // Labels below alpha 4 are skipped.
                if ((int) (255.0F * shown) >= 4) {
                    ui.text(g, tab.name(), 83.0F - 10.0F * (1.0F - shown), tabY + 13.0F, 18.0F,
                        (int) (255.0F * shown) << 24 | 0xf8f5ef, false);
                }
                g.flush();
                ui.popAuditClip();
                g.disableScissor();
            }
            if (!nz(tab.badge()).isEmpty()) refBadge(g, tab.badge(), 72.0F, tabY + 2.0F, false);
            // The active tab gets no hit box; the others get a slot-high box at least 64 wide.
            if (!chip) {
                float slot = railSlot(rh);
                float edge = railEdge(tabY + 22.0F, rh);
                hit(enc(tab.slot(), tab.variant()), 24.0F, tabY + 22.0F - slot / 2.0F,
                    Math.max(64.0F, edge - 24.0F), slot, true);
            }
        }
        g.pose().popPose();
        // Rail hits were recorded in panel units and are mapped to canvas here, before the global
        // halving.
        side.hits(hits, railFrom);

        // Quick dock.
        int dockFrom = hits.size();
        // Pointer in dock-local units for the dock's own hover checks.
        double dx = dock.x(hx), dy = dock.y(hy);
        dock.push(g, 0.0F);
        if (!safe(view.quick()).isEmpty()) GoUi.refFrame(g, glassX, glassY, dockW, 45.0F, 22.5F);
        List<TabsView.Quick> quicks = safe(view.quick());
        for (int i = 0; i < quicks.size(); i++) {
            TabsView.Quick quick = quicks.get(i);
            // Entries are 141 wide on a 144 pitch, starting 5 units into the glass.
            float qx = glassX + 5.0F + i * 144.0F;
            float qy = glassY + 4.5F;
            // Active entries lift with slot -1 and get no hit box below.
            try (Lift lift = lift(g, quick.on() ? -1 : enc(quick.slot(), quick.variant()), qx, qy, 141.0F,
                    36.0F, dx, dy, false)) {
                int glow = blend(15721163, 821027531, lift.glow);
                if (quick.on()) {
                    bubble(g, qx, qy, 141.0F, 36.0F, -10735574, 1.0F, 1.0F);
                } else if (glow >>> 24 > 0) {
                    GoUi.roundRaw(g, qx, qy, 141.0F, 36.0F, 18.0F, glow);
                }
                float nameW = ui.width(quick.name(), 15.5F, true);
                // Centres icon and name together in 117 units, e.g. nameW=57 gives iconX=qx+30.
                float iconX = qx + (117.0F - nameW) / 2.0F;
                refIcon(g, quick.icon(), iconX, qy + 9.75F, 16.5F, quick.on() ? -1068189 : -461329);
                refText(g, quick.name(), iconX + 24.0F, qy + 10.25F, 80.0F, 15.5F,
                    quick.on() ? -10848 : -461329, true);
                if (!quick.on() && !nz(quick.badge()).isEmpty()) {
                    refBadge(g, quick.badge(), iconX + 24.0F + nameW + 18.0F, qy - 6.0F, quick.danger());
                }
            }
            // The tooltip takes canvas coordinates, so the box is converted through `dock` here
            // instead of through `dock.hits`.
            this.blocks.tip(quick.meta(), hx, hy, dock.cx(qx), dock.cy(qy), 141.0F / ps, 36.0F / ps);
            if (!quick.on()) hit(enc(quick.slot(), quick.variant()), qx, qy, 141.0F, 36.0F, true);
        }
        g.pose().popPose();
        dock.hits(hits, dockFrom);
        // Pops the half-scale pose pushed at the start.
        g.pose().popPose();
        fade = 1.0F;
        unshade();
        // Halves every hit from this draw into screen units, e.g. (400, 200, 80, 40) becomes (200,
        // 100, 40, 20).
        for (int h = from; h < hits.size(); h++) {
            GoScreen.Hit hit = hits.get(h);
            hits.set(h, new GoScreen.Hit(hit.slot(), hit.x() / 2.0F, hit.y() / 2.0F,
                hit.w() / 2.0F, hit.h() / 2.0F, hit.enabled()));
        }
        // Halves positions and sizes in place; index 4 is not halved.
        for (float[] row : fieldBoxes.values()) {
            row[0] /= 2.0F;
            row[1] /= 2.0F;
            row[2] /= 2.0F;
            row[3] /= 2.0F;
            row[5] /= 2.0F;
        }
        sliderBoxes.replaceAll((k, s) -> new SliderBox(s.x() / 2.0F, s.y() / 2.0F, s.w() / 2.0F,
            s.h() / 2.0F, s.trackX() / 2.0F, s.trackW() / 2.0F, s.min(), s.max()));
        mapBoxes.replaceAll(MapBox::half);
        // Screen-unit content area used after drawing: top fixed at 111.5, bottom half of
        // refH-100.
        areaTop = 111.5F;
        areaBottom = (refH - 100.0F) / 2.0F;
    }
}
