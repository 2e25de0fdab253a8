/*
 * Draws the reference and storage tabs of a tabbed client screen by turning blocks from the
 * current TabsView into cards, rails, toolbars, grids, pagers and storage cells, each with hover
 * hit areas. referenceDex picks a section renderer from the selected segment. The section
 * renderers share dexGrid and show the "empty" block when a block they need is absent. Hovered or
 * highlighted regions are wrapped in try-with-resources Lift scopes, so drawing meant to be lifted
 * must happen before the scope closes. referenceStorage also writes TabbedStorageMenu.capacity as
 * it draws, and nodeStack caches item stacks parsed from node text.
 */
package local.irochionline.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

public final class TabbedScreen extends GoScreen {
    TabsView view;
    final RefBlocks blocks = new RefBlocks(this);

    /**
     * Static, so every instance shares it. Lift.close() puts back the value saved when a faded
     * scope opened, and referenceStorage skips item icons while it is below 0.3.
     */
    static float fade = 1.0F;

    /**
     * Scope object handed back by lift(). Closing it reverses only the steps its flags record, so
     * a scope that neither pushed nor faded only does the optional entering decrement.
     */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed, faded,
                wave;                                                // what close() has to undo
        private final float before;                                                                      // fade value restored on close
        final float glow;                                                                                // glow handed to the card drawn inside

        Lift(GuiGraphics g, boolean pushed, boolean faded, boolean wave, float before, float glow) {
            this.g = g;
            this.pushed = pushed;
            this.faded = faded;
            this.wave = wave;
            this.before = before;
            this.glow = glow;
        }

        @Override public void close() {
            // Flushing before the pose is popped and fade is restored makes geometry queued inside
            // the scope draw with the transform and fade it was queued under. Reordering these
            // steps would draw pending work unlifted.
            if (faded) g.flush();
            if (pushed) g.pose().popPose();
            if (faded) {
                fade = before;
                unshade();
            }
            if (wave) entering--;
        }
    }

    /** Pokédex reference: segment rail + section content. */
    void referenceDex(GuiGraphics g, float x, float top, double mx, double my) {
        List<String> segs = safe(view.segments());
        float cx = x;
        float w = 1440.0F;
        if (!segs.isEmpty()) {
            // Once the rail is drawn, content starts 196 px to its right (180 rail plus a 16 gap)
            // and loses that width, e.g. 1440 becomes 1244.
            float railX = cx - railShift(180);
            List<TabsView.Pill> rail = new ArrayList<>();
            for (int i = 0; i < segs.size(); i++) {
                boolean on = i == view.segment();
                // The selected pill gets slot -1 so clicking it does nothing; every other pill
                // encodes segmentSlot with its own index.
                rail.add(new TabsView.Pill(segs.get(i), on ? -1 : enc(view.segmentSlot(), i), on, !on, true));
            }
            try (var hold = lift(g, -1, railX, top, 180, segs.size() * 56, mx, my, true)) {
                RefDrop.column(this, g, "dex-section", rail, railX, top, 180, 48, 56, mx, my);
            }
            cx = railX + 180 + 16;
            w -= 180 + 16;
        }
        // With no segments the first section is shown.
        int seg = segs.isEmpty() ? 0 : view.segment();
        // The selected segment picks the content surface; anything else shows the empty block.
        switch (seg) {
            case 0 -> referenceDexPokemon(g, cx, top, w, mx, my);
            case 1 -> referenceDexMoves(g, cx, top, w, mx, my);
            case 2 -> referenceDexItems(g, cx, top, w, mx, my);
            default -> {
                var fb = refFirst("empty");
                if (fb != null) blocks.block(g, fb, cx, top, w, 420, mx, my, true);
            }
        }
    }

    /** Pokédex/포켓몬: summary/progress, toolbar, grid and pager, or the empty state. */
    void referenceDexPokemon(GuiGraphics g, float x, float y, float w, double mx, double my) {
        var track = refFirst("track");
        // captured/total as "done/total" in the meta text (commas allowed).
        Matcher cap = Pattern.compile("([0-9,]+)/([0-9,]+)").matcher(view.meta());
        int done = 0, total = 0;
        // For example, meta "1,234/2,000" gives done 1234 and total 2000. If there is no match,
        // both stay 0.
        if (cap.find()) {
            done = Integer.parseInt(cap.group(1).replace(",", ""));
            total = Integer.parseInt(cap.group(2).replace(",", ""));
        }
        try (var hold = lift(g, -1, x, y, w, 96, mx, my, true)) {
            refCard(g, x, y, w, 96, false);
            refText(g, "포획한 포켓몬", x + 26, y + 18, 220, 14, 0xA6EEE4D9, false);
            refText(g, String.valueOf(done), x + 26, y + 43, 184, 30, 0xFFF8F5EF, true);
            // Smaller, dimmer "/ total" placed right after the big count.
            refText(g, "/ " + total + "종", x + 34 + ui.width(String.valueOf(done), 30, true), y + 53,
                    184, 17, 0xA6EEE4D9, false);
            if (track != null) {
                var nodes = safe(track.nodes);
                // For example, w 1244 gives a 713 px line.
                float fill = w - 531;   // track line length between the count and the milestone text
                GoUi.roundRaw(g, x + 282, y + 37, fill, 3, 1.5f, 0x24E9D8BA);
                for (int i = 0; i < nodes.size(); i++) {
                    var n = nodes.get(i);
                    // Nodes are spread evenly from x+259 across fill. With 5 nodes and fill 713
                    // the step is 178.25. Math.max keeps a single node from dividing by zero and
                    // places it at x+259.
                    float cxp = x + 259 + i * (fill / Math.max(1, nodes.size() - 1));
                    try (var lift = lift(g, n.slot() >= 0 ? enc(n.slot(), n.variant()) : -1,
                            cxp, y + 15, 46, 46, mx, my, false)) {
                        GoUi.roundRaw(g, cxp, y + 15, 46, 46, 23, 0xFF6C6256);
                        GoUi.ringRaw(g, cxp, y + 15, 46, 46, 23, 1, "ready".equals(n.state()) ? 0x9CE8C998 : 0x20FFFFFF);
                        refPic(g, n.pic(), cxp + 7, y + 22, 32);
                    }
                    refCenter(g, n.label(), cxp - 15, y + 69, 76, 13, 0xA6EEE4D9, false);
                    // The hit area reaches 6 px past the 46 px circle on each side and extends
                    // down over the label.
                    if (n.slot() >= 0) hit(enc(n.slot(), n.variant()), cxp - 6, y + 9, 58, 78, true);
                }
                // 다음 완성도 보상: the first node beyond the bar; its label is a percentage.
                var nextNode = nodes.stream().filter(nd -> nd.at() > track.bar).findFirst().orElse(null);
                // When no node lies beyond the bar, every milestone is reached and pct is taken as
                // 100.
                int pct = nextNode == null ? 100 : Integer.parseInt(nextNode.label().replace("%", ""));
                refText(g, "다음 완성도 보상", x + w - 177, y + 26, 151, 15, 0xA6EEE4D9, false);
                refText(g,
                        nextNode == null ? "모두 달성했습니다"
                                : nextNode.label() + "까지 " + Math.max(0, (total * pct + 99) / 100 - done) + "종",
                        x + w - 177, y + 50, 151, 15, 0xA6EEE4D9, false);
            }
        }
        // Search field.
        var toolbar = refFirst("input");
        if (toolbar != null && !safe(toolbar.fields).isEmpty())
            refField(g, toolbar.fields.getFirst(), x, y + 118, 405, 44, mx, my);
        // right tracks the next free x after the left-side controls, so the buttons laid out from
        // the right edge can stop before them.
        float right = x + 405 + 16;                                                                     // controls flow rightward
        // Region dropdown.
        var regions = refStyle("dropdown", "dex-region");
        if (regions != null) {
            RefDrop.drop(this, g, regions, right, y + 118, 200, 44, mx, my);
            right += 200 + 16;
        }
        // Filter pills from the first pills block.
        var typeRow = refBlocks().stream().filter(b -> "pills".equals(b.type)).toList();
        if (!typeRow.isEmpty()) {
            var tps = safe(typeRow.getFirst().pills);
            float pw = chipsWidth(tps);
            refChips(g, tps, right, y + 118, pw, mx, my);
            right += pw;
        }
        // List rows as buttons, laid out from the right edge leftward.
        var vrow = refFirst("list");
        float x2 = x + w;
        if (vrow != null) for (var b : safe(vrow.rows)) {
            String label = (nz(b.name()) + " " + nz(b.pill())).strip();
            // Each width is the label text plus 40 px. The loop ends at the first button that
            // would come within 8 px of the left controls, so later rows are dropped rather than
            // wrapped.
            float bw = ui.width(label, 16, false) + 24 + 16;
            if (x2 - bw < right + 8) break;                 // never collide with left controls
            refButton(g, label, b.pillSlot(), x2 - bw, y + 118, bw, 44, b.primary(), b.enabled(), mx, my);
            if (!nz(b.desc()).isEmpty()) blocks.tip(b.desc(), mx, my, x2 - bw, y + 118, bw, 44);
            x2 -= bw + 8;
        }
        // Grid below the toolbar, or the empty block when no sprites were sent.
        var empty = refFirst("empty");
        // The empty block is drawn only when no sprites block exists, and dexGrid returns at once
        // in that case, so exactly one of the two appears.
        if (empty != null && refFirst("sprites") == null)
            blocks.block(g, empty, x, y + 182, w, 420, mx, my, true);
        dexGrid(g, refFirst("sprites"), x, y + 182, w, mx, my);
        // The pager is 240 px wide, right-aligned and fixed at y+772 however many rows the grid
        // has.
        refPager(g, refFirst("pager"), x + w - 240, y + 772, 240, mx, my);
    }

    /** Shared dex card grid: 7 columns of 130px cards, 12px gaps, 142px row pitch. */
    void dexGrid(GuiGraphics g, TabsView.Block sprites, float x, float y, float w, double mx, double my) {
        if (sprites == null) return;
        // Seven columns share the width left after six 12 px gaps, e.g. w 1244 gives cw ≈ 167.4.
        // Cell 9 falls in column 2, row 1, at sx = x + 2*(cw+12) and sy = y+142.
        float cw = (w - 72) / 7;
        var cells = safe(sprites.nodes);
        for (int i = 0; i < cells.size(); i++) {
            var s = cells.get(i);
            float sx = x + (i % 7) * (cw + 12), sy = y + (i / 7) * 142;
            // "seen" and "unknown" cells get the cooler label colour.
            boolean known = "seen".equals(s.state()) || "unknown".equals(s.state());
            // Cells with a negative slot pass -1 to lift and get no hit area. The scope's glow
            // feeds refCard.
            try (var lift = lift(g, s.slot() >= 0 ? enc(s.slot(), s.variant()) : -1, sx, sy, cw, 130, mx, my, true)) {
                refCard(g, sx, sy, cw, 130, lift.glow);
                refPic(g, s.pic(), sx + (cw - 74) / 2, sy + 7, 74);
                refCenter(g, nz(s.label()), sx + 8, sy + 83, cw - 16, 17,
                        known ? 0x9CE8DEC5 : 0xFFFFF2DE, false);
                refCenter(g, nz(s.sub()), sx + 8, sy + 106, cw - 16, 12, 0x93DDCDB2, false);
            }
            if (s.slot() >= 0) hit(enc(s.slot(), s.variant()), sx, sy, cw, 130, true);
        }
    }

    /** Items section: search field, kind dropdown, grid and pager. */
    void referenceDexItems(GuiGraphics g, float x, float y, float w, double mx, double my) {
        var itool = refFirst("input");
        if (itool != null && !safe(itool.fields).isEmpty())
            refField(g, itool.fields.getFirst(), x, y, 405, 44, mx, my);
        // Kind dropdown, marked active when one of its chips is primary.
        var kind = refStyle("dropdown", "dex-item-kind");
        if (kind != null) {
            // The extra argument marks the dropdown active when any of its pills is both a chip
            // and primary.
            RefDrop.drop(this, g, kind, x + 405 + 16, y, 200, 44,
                    safe(kind.pills).stream().anyMatch(p -> p.chip() && p.primary()), mx, my);
        }
        var empty = refFirst("empty");
        if (empty != null && refFirst("sprites") == null)
            blocks.block(g, empty, x, y + 64, w, 420, mx, my, true);
        dexGrid(g, refFirst("sprites"), x, y + 64, w, mx, my);
        refPager(g, refFirst("pager"), x + w - 240, y + 772, 240, mx, my);
    }

    /** Moves section: search field, filter pills, type/feature dropdowns and the scrolled move rows. */
    void referenceDexMoves(GuiGraphics g, float x, float y, float w, double mx, double my) {
        var mtool = refFirst("input");
        if (mtool != null && !safe(mtool.fields).isEmpty())
            refField(g, mtool.fields.getFirst(), x, y, 320, 44, mx, my);
        float refX = x + 320 + 16;
        var pillsB = refFirst("pills");
        if (pillsB != null) {
            var ps = safe(pillsB.pills);
            float pw = chipsWidth(ps);
            refChips(g, ps, refX, y, pw, mx, my);
            refX += pw + 16;
        }
        // Dropdowns continue from refX: type is 150 px and feature 190 px, each followed by 12 px.
        // An absent dropdown takes no space.
        for (String picker : new String[]{"dex-move-type", "dex-move-feature"}) {
            var dd = refStyle("dropdown", picker);
            if (dd != null) {
                boolean anyPrimary = safe(dd.pills).stream().anyMatch(p -> p.chip() && p.primary());
                float dw = "dex-move-type".equals(picker) ? 150 : 190;
                RefDrop.drop(this, g, dd, refX, y, dw, 44, anyPrimary, mx, my);
                refX += dw + 12;
            }
        }
        var moves = refFirst("moves");
        if (moves != null) {
            // Controls stay fixed; only the move rows scroll inside the card.
            try (var glass = lift(g, -1, x, y + 60, w, 746, mx, my, true)) {
                refCard(g, x, y + 60, w, 746, false);
                // Rows start 8 px below the card top and are given a 730 px height inside the 746
                // px card.
                RefDex.movesScrolled(blocks, g, moves, x, y + 68, w, 60 + 670, mx, my);
            }
        } else {
            var fb = refFirst("empty");
            if (fb != null) blocks.block(g, fb, x, y + 60, w, 420, mx, my, true);
        }
    }

    /** Chip labels of the storage tabs, empty when no chips block was sent. */
    List<String> chipLabels() {
        return view.chips() == null ? List.of() : safe(view.chips().labels());
    }

    /** Storage: bag tabs with sliding selection bubble, the bag and inventory panels and all 90 cells. */
    void referenceStorage(GuiGraphics g, float x, double mx, double my) {
        float x0 = x;
        var bags = safe(view.bags());
        List<String> labels = chipLabels();
        int chipsOn = view.chips() == null ? -1 : view.chips().on();
        int chipsSlot = view.chips() == null ? -1 : view.chips().slot();
        // Storage window size: the selected bag's size, capped at 54.
        int windowCap = 54;
        // The last selected bag with a positive size sets the cap, e.g. size 27 gives 27 and size
        // 90 gives 54. With no such bag the cap stays 54.
        for (var b : bags)
            if ("selected".equals(b.state()) && b.size() > 0) windowCap = Math.min(54, b.size());
        // Written during drawing, so this static capacity follows whichever bag was selected on
        // the latest frame.
        TabbedStorageMenu.capacity = windowCap;

        // Tab backgrounds: translucent glass + hairline.
        for (int i = 0; i < labels.size(); i++) {
            // Tab width is the text plus 42 px, plus 30 more for bag-backed tabs. All three passes
            // repeat this formula so backgrounds, bubble and foreground line up, and they must
            // change together.
            float bw = ui.width(labels.get(i), 16, false) + 42 + (i < bags.size() ? 30 : 0);
            GoUi.roundRaw(g, x0, 223, bw, 40, 22, 0x15EFE2CB);
            GoUi.ringRaw(g, x0, 223, bw, 40, 22, 1, 0x1BFFFFFF);
            x0 += bw + 8;
        }
        // Separate passes put the bubble above every tab background and below all icons and
        // labels.
        x0 = x;
        for (int i = 0; i < labels.size(); i++) {
            String lbl = labels.get(i);
            float bw = ui.width(lbl, 16, false) + 42 + (i < bags.size() ? 30 : 0);
            if (i == chipsOn) { // the selection bubble slides to the selected tab
                float[] sd = slide("ref:bag", x0, x0 + bw, 2);
                // The bubble spans sd[0] to sd[1]. Its height shrinks by sd[2] and stays
                // vertically centred, e.g. sd[2] 0.5 gives 20 px at y 233.
                float bh = 40 * (1 - sd[2]);
                bubble(g, sd[0], 223 + (40 - bh) / 2, sd[1] - sd[0], bh, 0xFF5C302A, 1f, 1f);
            }
            x0 += bw + 8;
        }
        // Icons, labels, fill bars and hit areas above the bubble.
        float lx = x;
        for (int lIndex = 0; lIndex < labels.size(); lIndex++) {
            String lbl = labels.get(lIndex);
            float bw = ui.width(lbl, 16, false) + 42 + (lIndex < bags.size() ? 30 : 0);
            boolean hasLook = lIndex < bags.size();                              // tabs backed by a bag get an icon + bar
            boolean locked = hasLook && "locked".equals(bags.get(lIndex).state());
            // Locked bags show a lock glyph, open bags their item icon.
            if (locked)
                refIcon(g, "lock", lx + 15, 234, 18, 0x73EEE4D9);
            else if (hasLook)
                GoUi.item(g, bagStack(bags.get(lIndex)), lx + 12, 231, 24);
            refCenter(g, lbl, lx + (hasLook ? 39 : 10), 234, bw - (hasLook ? 49 : 20), 16, locked ? 0x73EEE4D9 : lIndex == chipsOn ? 0xFFFFD5A0 : 0xFFF8F5EF, false);
            if (hasLook && !locked) {
                var bag = bags.get(lIndex);
                // Bags in state "next" and bags of size zero get no bar, which also avoids
                // dividing by zero.
                if (!"next".equals(bag.state()) && bag.size() > 0) {
                    // The ratio is capped at 1. For example, 40/50 is 0.8 and picks the middle
                    // colour, and a full bag picks the first colour. A minimum width of 5 keeps
                    // tiny fills visible.
                    float fill = Math.min(1f, (float) bag.used() / bag.size());
                    float barX = lx + 14;
                    float barWidth = bw - 28;
                    GoUi.roundRaw(g, barX, 270, barWidth, 5, 2.5f, 0x30EFE2CB);
                    if (fill > 0) GoUi.roundRaw(g, barX, 270, Math.max(5, barWidth * fill), 5, 2.5f,
                            fill >= 1 ? 0xE0D97B6B : fill >= .8f ? 0xE0E6B36A : 0xC8DBC091);
                }
            }
            // The selected tab and locked tabs get no hit area.
            if (lIndex != chipsOn && !locked) hit(enc(chipsSlot, lIndex), lx, 223, bw, 40, true);   // locked tabs don't switch
            lx += bw + 8;
        }
        // Left panel: the opened bag.
        titledCard(g, (nz(view.storageTitle())).isEmpty() ? "가방" : view.storageTitle(), x, 287, 708, 532, 560);
        // Right panel: the inventory.
        titledCard(g, "인벤토리", x + 732, 287, 708, 532, 560);
        // All 90 cells; visual cell i is menu slot i.
        int filled = 0;
        for (int i = 0; i < 90; i++) {
            // menu must be a ChestMenu with at least 90 slots, or the cast or getSlot call fails.
            var stack = ((ChestMenu) menu).getSlot(i).getItem();
            float[] rect = storageCell(i);
            // storageCell returns half-scale coordinates, which are doubled and shifted by
            // canvasW()-960. The hover test is half-open, so two neighbouring cells never both
            // count as hovered.
            float cx = rect[0] * 2 + (canvasW() - 960), cy = rect[1] * 2;
            float cs = 68;
            boolean over = mx >= cx && mx < cx + cs && my >= cy && my < cy + cs;
            // Only non-empty storage cells (first 54) count towards the "N / M" figure.
            if (i < 54 && !stack.isEmpty()) filled++;
            // A spring per cell index eases toward 1 while the cell is hovered, and h blends the
            // fill and ring colours between their resting and hover values.
            float h = springs.to("cell:" + i, over ? 1 : 0, Springs.GLOW);
            GoUi.roundRaw(g, cx, cy, cs, cs, 12, blend(0x23221A13, 0x1BE6D4B2, h));
            GoUi.ringRaw(g, cx, cy, cs, cs, 12, 1, blend(0x0DFFFFFF, 0x3AE7D4B3, h));
            // Icons and counts are skipped while fade is below 0.3, and a count is drawn only for
            // stacks above 1.
            if (!stack.isEmpty() && fade >= .3f) {
                float is = 44;
                GoUi.item(g, stack, cx + (cs - is) / 2, cy + (cs - is) / 2, is);
                if (stack.getCount() > 1)
                    ui.right(g, String.valueOf(stack.getCount()), cx + cs - 7, cy + cs - 20, 13, 0xFFF8EDD5, true);
            }
            // Inactive slots get the closed veil.
            if (!((ChestMenu) menu).getSlot(i).isActive()) GoUi.shutCell(g, cx, cy, cs, 12);
        }
        // Used storage cells over the window size.
        ui.right(g, filled + " / " + windowCap, x + 684, 319, 15, 0xA6EEE4D9, false);
    }

    static final TabsView.Node EMPTY_NODE = new TabsView.Node("", "", "", null, "", 0, -1, 0, "", null, null);

    /** Parsed stacks keyed by the node's tex; cleared once it holds more than 512 entries. */
    final Map<String, ItemStack> parsedStacks = new HashMap<>();

    /** Stack from the node's tex (JSON, or SNBT under "psc_snbt"), else the client item for its pic;
     *  EMPTY when the node has no pic. */
    ItemStack nodeStack(TabsView.Node n) {
        if (n.pic() == null) return ItemStack.EMPTY;
        // Parsing needs the level's registry access, so without a level only the client item path
        // runs.
        if (!nz(n.tex()).isEmpty() && minecraft.level != null) {
            // The whole cache is cleared before lookup once it passes 512 entries. A failed parse
            // is cached as EMPTY too, so malformed text is not parsed again and falls through to
            // the client item.
            if (parsedStacks.size() > 512) parsedStacks.clear();   // bounded cache
            ItemStack s = parsedStacks.computeIfAbsent(n.tex(), tex -> {
                try {
                    JsonElement e = JsonParser.parseString(tex);
                    // A JSON object with a "psc_snbt" string is decoded as SNBT through NbtOps.
                    // Any other JSON is decoded directly through JsonOps. Both paths use
                    // OPTIONAL_CODEC with the level's registries.
                    if (e.isJsonObject() && e.getAsJsonObject().has("psc_snbt"))
                        return ItemStack.OPTIONAL_CODEC.parse(RegistryOps.create(
                                NbtOps.INSTANCE, minecraft.level.registryAccess()),
                                TagParser.parseTag(e.getAsJsonObject().get("psc_snbt").getAsString())).getOrThrow();
                    return ItemStack.OPTIONAL_CODEC.parse(RegistryOps.create(
                            JsonOps.INSTANCE, minecraft.level.registryAccess()), e).getOrThrow();
                } catch (Exception ignored) {
                    return ItemStack.EMPTY;   // malformed tex falls back to the client item
                }
            });
            if (!s.isEmpty()) return s;
        }
        // One item of the pic's id.
        return clientItem(n.pic().id(), 1);
    }

    static final float MAP_MIN_SPAN = 3f, MAP_ZOOM = 1.25f, MAP_DRAG = 4f;
    static final int MAP_EMPTY = 0xFF27241F;
}
