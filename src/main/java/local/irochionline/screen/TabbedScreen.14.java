/*
 * Part of the screen class that draws reference panels and records where their hit areas fall. It
 * covers the brightness slider, the motion toggle, a cursor-following player model and the
 * two-card wardrobe page. It also keeps the state for draggable, zoomable map grids. Drawing
 * methods open a Lift with try-with-resources around each card or row, then register the same
 * rectangle with hit after the Lift closes. Slider rectangles go into sliderBoxes and map
 * rectangles into mapBoxes, so input handlers can later resolve a cursor position back to a
 * control.
 */
package local.irochionline.screen;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.irochionline.appearance.client.Companions;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class TabbedScreen extends GoScreen {

    TabsView view;
    record SliderBox(float x, float y, float w, float h, float trackX, float trackW, long min, long max) {}
    /**
     * Slider hit areas keyed by control id; a put with an existing id replaces the earlier box, so
     * each redraw leaves one box per slider.
     */
    final Map<Integer, SliderBox> sliderBoxes = new HashMap<>();

    // ── map ──────────────────────────────────────────────────────────

    // A map window that can be dragged and zoomed; home() restores the start view.
    static final class MapView {
        /**
         * x and z are the view centre in map cells, and span is how many cells fit across the box
         * width.
         */
        float x, z, span;
        final float homeX, homeZ, homeSpan;
        boolean moved;
        MapView(float x, float z, float span) {
            this.homeX = x;
            this.x = x;
            this.homeZ = z;
            this.z = z;
            this.homeSpan = span;
            this.span = span;
        }
        void home() {
            x = homeX;
            z = homeZ;
            span = homeSpan;
            moved = false;
        }
    }

    record MapBox(float x, float y, float w, float h, TabsView.Block map,
            int cols, int rows, MapView view, float[] home) {
        /**
         * Pixels per cell: a 200-pixel-wide box showing 20 cells gives 10.
         */
        float cell() { return w / view.span; }

        // The same box at half scale.
        MapBox half() {
            // The MapView is shared, not copied, so the half-scale box pans and zooms together
            // with the full one.
            return new MapBox(x / 2, y / 2, w / 2, h / 2, map, cols, rows, view,
                    home == null ? null : new float[] {
                            home[0] / 2, home[1] / 2, home[2] / 2, home[3] / 2});
        }

        // Clamps the view to the map.
        void clamp() {
            // Delegates to the static clampMap with the map origin, grid size and this box's pixel
            // size.
            TabbedScreen.clampMap(view, map.map.x(), map.map.z(), cols, rows, w, h);
        }

        // Slot of the pickable cell under the cursor, counted in the grid's
        // reading order with 13 variants per slot; -1 if there is none.
        int slotAt(double mx, double my) {
            if (map.slot < 0 || mx < x || mx >= x + w || my < y || my >= y + h) return -1;
            float cell = cell();
            // Turns the cursor offset from the box centre into cells and then into a grid column.
            // For example, cell 10, view.x 5, cursor 30 px right of centre and map x 0 gives
            // floor(5 + 3) = 8.
            int col = (int) Math.floor(view.x + (mx - (x + w / 2)) / cell) - map.map.x();
            int row = (int) Math.floor(view.z + (my - (y + h / 2)) / cell) - map.map.z();
            if (col < 0 || col >= cols || row < 0 || row >= rows) return -1;
            String grid = map.grid;
            // The grid string is read row by row, cols characters per row.
            char c = grid.charAt(row * cols + col);
            if (!mapPickable(c)) return -1;
            int n = 0;
            // Counts pickable cells before this one in reading order, which is the cell's index
            // among pickable cells.
            for (int i = 0; i < row * cols + col; i++) {
                if (TabbedScreen.mapPickable(grid.charAt(i))) n++;
            }
            // Every 13 pickable cells share one slot. For example, n = 27 gives slot map.slot + 2,
            // variant 1.
            return TabbedScreen.enc(map.slot + n / 13, n % 13);
        }

        // Zoom toward the cursor: the cell it points at stays under it.
        void zoom(double mx, double my, double step) {
            float cell = cell();
            float ox = (float) (mx - (x + w / 2));
            float oz = (float) (my - (y + h / 2));
            // Cell coordinates under the cursor, taken before the span changes.
            float cellX = view.x + ox / cell;
            float cellZ = view.z + oz / cell;
            // A step of 1 divides span by 1.25, so cells grow by 25%; a negative step zooms out.
            view.span /= (float) Math.pow(1.25, step);
            // Clamping before the re-solve makes cell() below use the clamped span. The second
            // clamp keeps the re-centred view inside the map.
            clamp();
            view.x = cellX - ox / cell();
            view.z = cellZ - oz / cell();
            view.moved = true;
            clamp();
        }
    }

    /**
     * One MapView per string key, so a map's pan and zoom persist across frames.
     */
    final Map<String, MapView> mapViews = new HashMap<>();
    final List<MapBox> mapBoxes = new ArrayList<>();
    /**
     * The box being dragged, with the press point and last cursor point. grabMoved tells a drag
     * apart from a click.
     */
    MapBox mapGrab;
    double grabX, grabY, grabLastX, grabLastY;
    boolean grabMoved;

    /**
     * Undoes what lift set up for a region, once the try block that opened it ends; glow is the
     * hover strength handed to the drawing code.
     */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed, faded, wave;
        private final float before;
        final float glow;

        Lift(GuiGraphics g, boolean pushed, boolean faded, boolean wave,
                float before, float glow) {
            this.g = g;
            this.pushed = pushed;
            this.faded = faded;
            this.wave = wave;
            this.before = before;
            this.glow = glow;
        }

        @Override public void close() {
            // Pending draws are flushed while the faded state still holds, before fade is put back
            // to its earlier value.
            if (faded) g.flush();
            if (pushed) g.pose().popPose();
            if (faded) {
                fade = before;
                TabbedScreen.unshade();
            }
            // Balances an increment of entering made when the Lift was opened with wave set.
            if (wave) entering--;
        }
    }

    // ── parts ────────────────────────────────────────────────────────

    // The brightness slider.
    void brightnessRow(GuiGraphics g, String name, float x, float y, float w, float h) {
        refText(g, name, x + 8, y + (h - 18) / 2f, 200, 18, -461329, true);
        // The track starts 226 px in and leaves 58 px at the right for the number. For example, w
        // = 600 gives tw = 316. ty is the top of the 6 px track, so ty + 3 is its centre.
        float track = x + 226, ty = y + h / 2f - 3, tw = w - 226 - 58;
        float t = Theme.brightnessRatio();
        try (Theme.Direct d = Theme.direct()) {
            GoUi.roundRaw(g, track, ty, tw, 6, 3, Theme.argb(0xFFFFFF, 0.35f));
            // The fill is at least 6 px wide, so it stays visible as a rounded dot at the low end.
            GoUi.roundRaw(g, track, ty, Math.max(6, tw * t), 6, 3, Theme.argb(0xFFFFFF, 0.9f));
            // The 20 px knob is centred on the fill's end point and on the track's centre line.
            GoUi.roundRaw(g, track + tw * t - 10, ty + 3 - 10, 20, 20, 10, 0xFFFFFFFF);
            GoUi.ringRaw(g, track + tw * t - 10, ty + 3 - 10, 20, 20, 10, 3, Theme.knob);
        }
        ui.right(g, "" + Theme.brightness(), x + w - 8, y + (h - 16) / 2f, 16, -1494293287, true);
        // The hit box reaches 12 px past each track end so the half-overhanging knob can still be
        // grabbed; values run 1 to 100.
        sliderBoxes.put(2147483640,
                new SliderBox(track - 12, y, tw + 24, h, track, tw, 1, 100));
        GoUi.rectRaw(g, x + 6, y + h - 1, w - 12, 1, 234881023);
    }

    void toggleSwitch(GuiGraphics g, String key, float x, float y, boolean on) {
        // The two spring targets are the knob's leading and trailing edges, 19 apart: 0 and 19
        // when off, 20 and 39 when on.
        float[] s = slide(key, on ? 20 : 0, (on ? 20 : 0) + 19, 2);
        switchShape(g, x, y, 1, s[0], s[1], s[2]);
    }

    // Draws the switch track and knob from the knob spring's edges, scaled by u.
    static void switchShape(GuiGraphics g, float x, float y, float u, float kxIn, float lkxIn, float t) {
        // The edges are clamped so overshoot can't carry the knob past the 47-wide track.
        float kx = Math.max(-1.5f, kxIn), lk = Math.min(39.5f, lkxIn);
        float mid = (kx + lk) / 2f;
        // Colour mix from the knob's centre: rest off (0, 19) gives mid 9.5 and f = 0, and rest on
        // (20, 39) gives mid 29.5 and f = 1.
        float f = clamp((mid - 9.5f) / 20f);
        // As t rises the knob loses height and stays centred vertically. Its width follows the
        // edge gap, which is 18 at rest but never less than 12.
        float kh = 18 * (1 - t);
        try (Theme.Direct d = Theme.direct()) {
            GoUi.roundRaw(g, x, y, 47 * u, 27 * u, 27 * u / 2f,
                blend(Theme.argb(0x121A1E, 0.22f), Theme.argb(0xFFFFFF, 0.72f), f));
            GoUi.roundRaw(g, x + (3.5f + kx) * u, y + (4.5f + (18 - kh) / 2f) * u,
                Math.max(12, lk - kx - 1) * u, kh * u, kh * u / 2f, blend(0xFFFFFFFF, Theme.knob, f));
        }
    }

    void motionRow(GuiGraphics g, String name, float x, float y, float w, float h,
            double mxc, double myc) {
        try (Lift ctx = lift(g, -104, x, y, w, h, mxc, myc, false, false)) {
            if (ctx.glow > 0.01f) GoUi.roundRaw(g, x, y, w, h, 12, faded(218103807, ctx.glow));
            refText(g, name, x + 8, y + (h - 18) / 2f, w * 0.49f - 8, 18, -461329, true);
            toggleSwitch(g, "ref:toggle:motion", x + w - 8 - 47, y + (h - 27) / 2f, Springs.motion());
            GoUi.rectRaw(g, x + 6, y + h - 1, w - 12, 1, 234881023);
        }
        // Registered after the Lift closes, over the same rectangle the row was drawn in.
        hit(-104, x, y, w, h, true);
    }

    static void playerModel(GuiGraphics g, LivingEntity target, float x, float y,
            float w, float h, float cap, double mx, double my) {
        // Shift 20 is the default view, and it also keeps the fit cache key free of a turn suffix.
        playerModel(g, target, x, y, w, h, cap, 20, mx, my);
    }

    static void playerModel(GuiGraphics g, LivingEntity target, float x, float y,
            float w, float h, float cap, float shift, double mx, double my) {
        Companions.Shape shape = Companions.shape(target);
        float bodyH = Math.max(0.1f, shape.height());
        float bodyW = Math.max(0.1f, shape.width());
        float renderScale = Math.max(0.05f, target.getScale());
        float cx = x + w / 2, cy = y + h / 2;
        // Largest body turn the cursor can cause. yaw * 20 below is atan(..) * shift, which is
        // bounded by shift * π/2; shift 20 gives round(31.4) = 31.
        float turn = Math.round(shift * Math.PI / 2);
        g.flush();
        PokemonModels.Fit fit = PokemonModels.fit(g,
            "player:" + shape.key() + (shift == 20 ? "" : ":" + turn),
            (inner, scale) -> {
                // Fit over the same turns this view renders.
                for (float turned : new float[] {-turn, 0, turn}) {
                    TabbedScreen.posed(inner, target, 0, 0, scale, turned, 0, 0);
                }
            }, bodyH, bodyW);
        // With no extent and the fit not done yet, the model is skipped for this frame.
        if (fit.extent == null && !fit.done) return;
        // Fallback extent from the body box: left, top, right, bottom, with the feet at 0 and the
        // top at -bodyH.
        float[] e = fit.extent != null ? fit.extent : new float[]
            {-bodyW / 2, -bodyH, bodyW / 2, 0};
        // The scale fits the extent into the box times ROOM. It never goes above cap divided by
        // the entity's own scale, so scaled-up entities aren't enlarged twice.
        float s = Math.min(cap / renderScale, Math.min(w / (e[2] - e[0]), h / (e[3] - e[1]))
            * PokemonModels.ROOM);
        // Translation that puts the extent's centre at the box centre.
        float tx = cx - (e[0] + e[2]) / 2 * s;
        float ty = cy - (e[1] + e[3]) / 2 * s;
        // Turn with the cursor, head included.
        float yaw = (float) Math.atan((cx - mx) / 80) * shift / 20;
        // Pitch is aimed from a point 60% of the way up the fitted model. The tilt passed on is
        // pitch * 20 clamped to ±15.
        float pitch = (float) Math.atan((ty + e[1] * s * 0.6f - my) / 80);
        float pitchArg = Math.clamp(pitch * 20, -15f, 15f);
        g.pose().pushPose();
        // Push the model forward in depth by its fitted size.
        float depth = Math.max(1.5f, 0.75f * (e[2] - e[0]) + 0.3f * (e[3] - e[1]));
        g.pose().translate(0, 0, s * depth);
        try {
            posed(g, target, tx, ty, s, yaw * 20, pitch, pitchArg);
        } finally {
            g.pose().popPose();
        }
    }

    private static void posed(GuiGraphics g, LivingEntity e, float x, float y,
            float s, float turn, float pitch, float pitchArg) {
        // Z turn by π turns the model upright for GUI coordinates; tilt is applied on top,
        // converted from degrees to radians.
        Quaternionf base = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf tilt = new Quaternionf().rotateX(pitchArg * 0.017453292f);
        base.mul(tilt);
        // The live entity's rotations are saved so the finally block can restore them even if
        // rendering throws.
        float bb = e.yBodyRot, by = e.getYRot(), bx = e.getXRot();
        float bho = e.yHeadRotO, bh = e.yHeadRot;
        e.yBodyRot = 180 + turn;
        // Head yaw is set to twice the body turn, so the head leads the body toward the cursor.
        e.setYRot(180 + turn * 2);
        e.setXRot(-pitch * 20);
        e.yHeadRot = e.getYRot();
        e.yHeadRotO = e.getYRot();
        Options opts = Minecraft.getInstance().options;
        boolean prev = opts.hideGui;
        // Hiding the GUI keeps the name tag out of the render.
        opts.hideGui = true;
        try {
            InventoryScreen.renderEntityInInventory(g, x, y, s,
                new Vector3f(), base, tilt, e);
        } finally {
            opts.hideGui = prev;
            e.yBodyRot = bb;
            e.setYRot(by);
            e.setXRot(bx);
            e.yHeadRotO = bho;
            e.yHeadRot = bh;
        }
    }

    // ── reference: wardrobe ──────────────────────────────────────────

    void referenceWardrobe(GuiGraphics g, float ox, float oy, double mx, double my) {
        float pw = 380, ph = 710;
        // Left card, 380 by 710, with the player preview, name and wear slots.
        try (Lift c = lift(g, -1, ox, oy, pw, ph, mx, my, true)) {
            refCard(g, ox, oy, pw, ph, false);
            refText(g, "내 모습", ox + 28, oy + 28, pw - 56, 22, -461329, true);
            LocalPlayer me = Minecraft.getInstance().player;
            if (me != null) {
                playerModel(g, me, ox + 28, oy + 56, pw - 56, 184, 86, mx, my);
                refCenter(g, me.getDisplayName().getString(),
                    ox + 28, oy + 250, pw - 56, 25, -461329, false);
            }
            TabsView.Block wear = refFirst("wardrobe");
            List<TabsView.Node> slots = wear == null ? List.of() : safe(wear.nodes);
            for (int i = 0; i < slots.size(); i++) {
                // Slots form a grid three wide, 110 px apart, with rows 156 px apart.
                float cx = ox + 28 + i % 3 * 110, cy = oy + 298 + i / 3 * 156, ccx = cx + 52;
                TabsView.Node n = slots.get(i);
                // Lift id -1 is used for nodes with no slot; those get no hit area below.
                try (Lift cc = lift(g, n.slot() >= 0 ? enc(n.slot(), n.variant()) : -1, cx, cy, 104, 145, mx, my, false)) {
                    refCard(g, cx, cy, 104, 145, cc.glow);
                    if (n.pic() != null) refPic(g, n.pic(), ccx - 32, cy + 19, 64);
                    else {
                        // Plus sign for an empty slot.
                        segment(g, ccx - 17, cy + 46, ccx + 17, cy + 46, 2, 1727062990);
                        segment(g, ccx, cy + 29, ccx, cy + 63, 2, 1727062990);
                    }
                    refCenter(g, n.label(), cx + 5, cy + 93, 94, 15, -1494293287, false);
                    refCenter(g, n.sub(), cx + 6, cy + 119, 92, 12, -1242769231, false);
                }
                if (n.slot() >= 0) hit(enc(n.slot(), n.variant()), cx, cy, 104, 145, true);
            }
        }
        // Right card, 1036 wide, placed 24 px right of the left card.
        try (Lift c = lift(g, -1, ox + 404, oy, 1036, ph, mx, my, true)) {
            refCard(g, ox + 404, oy, 1036, ph, false);
            // Filter pills and dropdown.
            List<TabsView.Block> chips = refBlocks().stream()
                .filter(b -> "pills".equals(b.type)).toList();
            float headY = oy + 25;
            TabsView.Block dd = refStyle("dropdown", "wardrobe-filter");
            // The chips get 760 px when a dropdown takes the right 200 px, otherwise the full 980.
            if (!chips.isEmpty()) refChips(g, chips.getFirst().pills, ox + 432, headY, dd == null ? 980 : 760, mx, my);
            if (dd != null) RefDrop.drop(this, g, dd, ox + 1412 - 200, headY, 200, 44,
                dd.pills.stream().noneMatch(p -> p.primary() && p.label().equals("전체")), mx, my);
            // Content starts 72 px lower when any filter header is present.
            if (!chips.isEmpty() || dd != null) headY += 72;
            TabsView.Block table = refFirst("reference_wardrobe");
            if (table != null) {
                List<TabsView.Node> nodes = safe(table.nodes);
                for (int i = 0; i < nodes.size(); i++) {
                    TabsView.Node n = nodes.get(i);
                    // Four columns 248.25 apart with 235.25-wide tiles: 3 × 248.25 + 235.25 = 980,
                    // the content width.
                    float tx = ox + 432 + i % 4 * 248.25f, ty = headY + i / 4 * 169;
                    try (Lift cc = lift(g, n.slot() >= 0 ? enc(n.slot(), n.variant()) : -1, tx, ty, 235.25f, 156, mx, my, false)) {
                        refCard(g, tx, ty, 235.25f, 156, cc.glow);
                        // Hover glow and selection ring are separate. The ring spring runs toward
                        // 1 for selected or target state, keyed by index and label.
                        float glow = springs.to("wear:" + i + ":" + n.label(),
                            "selected".equals(n.state()) || "target".equals(n.state()) ? 1 : 0, Springs.GLOW);
                        if (glow > 0.01f) GoUi.ringRaw(g, tx, ty, 235.25f, 156, 20, 1, faded(-1881292649, glow));
                        refPic(g, n.pic(), tx + 77.5f, ty + 14, 80);
                        refCenter(g, n.label(), tx + 12, ty + 106, 211, 16, -461329, false);
                        refCenter(g, n.sub(), tx + 12, ty + 132, 211, 12, -1494293287, false);
                        // The favourite button appears only when the table maps favorite:i to an
                        // action id.
                        if (table.controls != null && table.controls.containsKey("favorite:" + i)) {
                            int action = table.controls.get("favorite:" + i);
                            refButton(g, n.tip(), action, tx + 199, ty + 8, 28, 28, false, true, mx, my);
                        }
                    }
                    if (n.slot() >= 0) hit(enc(n.slot(), n.variant()), tx, ty, 235.25f, 156, true);
                }
                // An empty table with no action is centred vertically between headY and oy + 682.
                // Otherwise the footer text and an optional action button sit at the bottom.
                if (nodes.isEmpty() && table.slot < 0) {
                    refCenter(g, table.sub, ox + 432, headY + (oy + 682 - headY - 16) / 2, 980, 16, -1494293287, false);
                } else {
                    refText(g, table.sub, ox + 432, oy + 650, 600, 15, -1494293287, false);
                    if (table.slot >= 0) refButton(g, table.value, table.slot, ox + 1228, oy + 638, 184, 40, true, true, mx, my);
                }
                TabsView.Block pager = refBlocks().stream()
                    .filter(b -> "reference-pager".equals(b.style)).findFirst().orElse(null);
                pagerCenter(g, pager, ox + 922, oy + 580, mx, my);
            } else {
                // With no table, blocks are laid out top to bottom, each advancing y.
                float y = headY, tileY = headY;
                int tileIndex = 0;
                for (TabsView.Block b : view.blocks()) {
                    if ("section".equals(b.type)) {
                        refText(g, b.label, ox + 432, y, 680, 22, -461329, true);
                        if (b.rightSlot >= 0) refButton(g, b.right, b.rightSlot, ox + 1212, y - 4, 200, 38, false, true, mx, my);
                        y += 58;
                    }
                    else if ("list".equals(b.type)) {
                        for (TabsView.Row row : safe(b.rows)) { refRow(g, row, ox + 432, y, 980, 62, mx, my); y += 62; }
                        y += 20;
                    }
                    else if ("tray".equals(b.type)) {
                        for (TabsView.Node n : safe(b.nodes)) {
                            // tileY is captured only at the first tile overall, so later tray
                            // blocks continue the same three-column grid.
                            if (tileIndex == 0) tileY = y;
                            float tx = ox + 432 + tileIndex % 3 * 332,
                                ty = tileY + tileIndex / 3 * 166;
                            refCard(g, tx, ty, 316, 150, false);
                            refPic(g, n.pic(), tx + 22, ty + 35, 80);
                            refText(g, n.label(), tx + 122, ty + 44, 316 - 144, 20, -461329, false);
                            refText(g, n.tip(), tx + 122, ty + 82, 316 - 144, 14, -1494293287, false);
                            tileIndex++;
                            // y moves below the last started tile row. For example, after 4 tiles,
                            // (4 + 2) / 3 = 2 rows, so y = tileY + 332.
                            y = tileY + (tileIndex + 2) / 3 * 166;
                        }
                    }
                    else if ("empty".equals(b.type)) refCenter(g, b.value, ox + 432, y + (oy + 682 - y - 16) / 2, 980, 16, -1494293287, false);
                }
            }
        }
    }

    static final int HEART_RED = -1750963;

    // Cells that can be picked on the map.
    static boolean mapPickable(char c) {
        return c == 'k' || c == 's' || c == 'p';
    }

    MapBox mapAt(double mx, double my) {
        // Searched from the end, so where boxes overlap, the one added last wins.
        for (int i = mapBoxes.size() - 1; i >= 0; i--) {
            MapBox m = mapBoxes.get(i);
            if (mx >= m.x() && mx < m.x() + m.w() && my >= m.y() && my < m.y() + m.h()) return m;
        }
        return null;
    }

}
