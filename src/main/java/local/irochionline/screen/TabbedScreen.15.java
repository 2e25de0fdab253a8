/*
 * Draws territory maps inside a tabbed screen and recognises the village tab layout. A territory
 * block's grid string is drawn as cells through a per-map camera (MapView), cached in mapViews so
 * panning persists between frames. Each interactive draw appends a MapBox to mapBoxes, and hover
 * is suppressed while mapGrab is non-null. Tile textures go into one MapTiles batch, then fills,
 * strokes, marks and the player marker are drawn over it, all clipped to the panel's rounded
 * corners through refMapInset. villageCreate checks the block shape against view, and villageSide
 * stacks the right column while blocks.carded is raised.
 */
package local.irochionline.screen;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import local.irochionline.client.MapTiles;
import net.minecraft.client.gui.GuiGraphics;

/**
 * view must be assigned before villageCreate runs, because that method reads view.tab() and
 * view.blocks() without a null check.
 */
public final class TabbedScreen extends GoScreen {
    TabsView view;
    final RefBlocks blocks = new RefBlocks(this);

    /** Камера карты: центр в мировых координатах и видимый охват; home — исходный вид. */
    static final class MapView {
        /**
         * span is the visible width in grid cells; clampMap derives the visible height as span *
         * screenH / screenW.
         */
        float x, z, span;
        final float homeX, homeZ, homeSpan;
        /**
         * Only home() resets moved in this code; while it is true, an interactive map shows the
         * «중앙» button.
         */
        boolean moved;
        MapView(float x, float z, float span) {
            homeX = x; this.x = x; homeZ = z; this.z = z; homeSpan = span; this.span = span;
        }
        void home() { x = homeX; z = homeZ; span = homeSpan; moved = false; }
    }

    /**
     * Keyed by world, integer grid centre, state and style, so one camera is shared by every block
     * with the same combination.
     */
    final Map<String, MapView> mapViews = new HashMap<>();
    final List<MapBox> mapBoxes = new ArrayList<>();
    /**
     * While non-null, referenceMap disables the hover highlight on every map.
     */
    MapBox mapGrab;

    /**
     * Span is held between 3 and the larger of width and height scaled to the panel aspect, so
     * zooming out fully shows the whole grid. Example: width 10, height 20 on a 200x100 panel caps
     * span at 40; then hx = 20 and hz = 10, so both axes are centred.
     */
    static void clampMap(MapView view, int minX, int minZ, int width, int height, float screenW, float screenH) {
        view.span = Math.max(3, Math.min(Math.max(3, Math.max(width, height * screenW / screenH)), view.span));
        float hx = view.span / 2f, hz = view.span * screenH / screenW / 2f;
        // If the view is at least as wide as the grid, it centres; otherwise the centre is clamped
        // so no view edge goes past the grid.
        view.x = hx * 2 >= width ? minX + width / 2f : Math.max(minX + hx, Math.min(minX + width - hx, view.x));
        view.z = hz * 2 >= height ? minZ + height / 2f : Math.max(minZ + hz, Math.min(minZ + height - hz, view.z));
    }

    MapView mapView(TabsView.Block block, int width, int height, float screenW, float screenH) {
        int minX = block.map.x(), minZ = block.map.z();
        String key = block.map.world() + "|" + (minX + width / 2) + "|" + (minZ + height / 2)
                + "|" + nz(block.state) + "|" + nz(block.style);
        // The default is clamped first, and a fresh MapView is built from the clamped values, so
        // its home values, and therefore home(), always restore a valid view.
        MapView mv = mapViews.computeIfAbsent(key, k -> {
            // The initial span is block.span when positive, otherwise the grid width, so the whole
            // width is visible.
            MapView d = new MapView(minX + width / 2f, minZ + height / 2f, block.span > 0 ? (float) block.span : width);
            clampMap(d, minX, minZ, width, height, screenW, screenH);
            return new MapView(d.x, d.z, d.span);
        });
        // Clamped on every call, since the panel size and aspect can change between frames.
        clampMap(mv, minX, minZ, width, height, screenW, screenH);
        return mv;
    }

    /**
     * Карта территории. Вне режима mini карта интерактивна: подсветка клетки под курсором,
     * кнопка «중앙» после сдвига камеры и регистрация в mapBoxes.
     */
    void referenceMap(GuiGraphics graphics, TabsView.Block block, float panelX,
                      float y, float mapW, float mapH, double mouseX, double mouseY) {
        // Uses a 23px corner radius, and the map is interactive unless its style is mini; a null
        // block passes false and the overload returns at once.
        referenceMap(graphics, block, panelX, y, mapW, mapH, 23f,
                mouseX, mouseY, block != null && !"mini".equals(block.style));
    }

    void referenceMap(GuiGraphics graphics, TabsView.Block block, float panelX,
                      float y, float mapW, float mapH, float radius,
                      double mouseX, double mouseY, boolean interactive) {
        if (block == null || block.map == null) return;
        GoUi.shape(graphics, panelX, y, mapW, mapH, 0);
        String grid = nz(block.grid);
        int cols = Math.max(1, block.cols);
        // Integer division drops a trailing partial row; an empty grid returns after only the
        // background shape is drawn.
        int rows = grid.length() / cols;
        if (rows == 0) return;
        int mapOriginX = block.map.x(), mapOriginZ = block.map.z();
        MapView mv = mapView(block, cols, rows, mapW, mapH);
        // scale is pixels per cell and origin is the world coordinate at the panel's top-left.
        // Example: mapW 300 and span 10 give scale 30, and mv.x 105 gives originX 105 - 5 = 100.
        float scale = mapW / mv.span;
        float originX = mv.x - mapW / 2f / scale;
        float originZ = mv.z - mapH / 2f / scale;
        /* Только клетки, видимые камерой. */
        int ww0 = Math.max(0, (int)Math.floor(originX) - mapOriginX);
        // The last visible column is the ceiling of the right edge minus one, clamped to the grid.
        // With originX 100 and 10 cells visible this gives cell 109, minus mapOriginX.
        int ww1 = Math.min(cols - 1, (int)Math.ceil(originX + mapW / scale) - 1 - mapOriginX);
        int wh0 = Math.max(0, (int)Math.floor(originZ) - mapOriginZ);
        int wh1 = Math.min(rows - 1, (int)Math.ceil(originZ + mapH / scale) - 1 - mapOriginZ);
        GoUi.roundRaw(graphics, panelX, y, mapW, mapH, radius, 0xFF27241F);
        /* Текстуры тайлов рисуются одним пакетом. */
        MapTiles.Batch batch = MapTiles.batch(block.map.world());
        batch.center((int) Math.floor(mv.x), (int) Math.floor(mv.z));
        for (int hz = wh0; hz <= wh1; hz++) for (int hx = ww0; hx <= ww1; hx++)
            mapPicture(batch, mapOriginX + hx, mapOriginZ + hz,
                    panelX + (mapOriginX + hx - originX) * scale,
                    y + (mapOriginZ + hz - originZ) * scale, scale,
                    panelX, y, mapW, mapH, radius);
        batch.draw(graphics);
        // Hover needs an interactive map, no active grab, a non-negative block slot and the mouse
        // inside the panel.
        int hover = interactive && mapGrab == null && block.slot >= 0 && mouseX >= panelX && mouseX < panelX + mapW && mouseY >= y && mouseY < y + mapH ? 1 : 0;
        // -1 is used when not hovering; loop indices start at 0, so no cell can match.
        int cellX = hover != 0 ? (int) Math.floor(originX + (mouseX - panelX) / scale) - mapOriginX : -1;
        int cellZ = hover != 0 ? (int) Math.floor(originZ + (mouseY - y) / scale) - mapOriginZ : -1;
        for (int hz = wh0; hz <= wh1; hz++) {
            for (int hx = ww0; hx <= ww1; hx++) {
                char kind = grid.charAt(hz * cols + hx);
                float px = panelX + (mapOriginX + hx - originX) * scale;
                float py = y + (mapOriginZ + hz - originZ) * scale;
                // Unlisted kinds, including '.', get 0 and receive no fill.
                int fill = switch (kind) {
                    case 's', 'c', 'o' -> 0x1FF5EAD4;
                    case 'n' -> 0x8C101014;
                    case 'p' -> 0x44E3C88F;
                    case 'x' -> 0x66E5484D;
                    default -> 0;
                };
                if (fill != 0) refMapRect(graphics, px, py, scale, scale, panelX, y, mapW, mapH, radius, fill);
                // Outlines are four 1px edge strips, drawn for every kind except '.' and 'n'.
                if (kind != '.' && kind != 'n') {
                    int stroke = kind == 'p' ? 0xFFE8C998 : kind == 'x' ? 0xE6F87171 : 0x60EEE5CF;
                    refMapRect(graphics, px, py, scale, 1, panelX, y, mapW, mapH, radius, stroke);
                    refMapRect(graphics, px, py + scale - 1, scale, 1, panelX, y, mapW, mapH, radius, stroke);
                    refMapRect(graphics, px, py, 1, scale, panelX, y, mapW, mapH, radius, stroke);
                    refMapRect(graphics, px + scale - 1, py, 1, scale, panelX, y, mapW, mapH, radius, stroke);
                }
                /* Подсветка клетки под курсором — только у выбираемых клеток. */
                if (hx == cellX && hz == cellZ && mapPickable(kind))
                    refMapRect(graphics, px, py, scale, scale, panelX, y, mapW, mapH, radius, 0x22FFFFFF);
            }
        }
        /* Метки поверх клеток (не у самого края): точка, «+» и крест. */
        int[] subject = block.here != null && block.here.length == 2 ? block.here : null;
        // subject is used only when here has exactly two values, read as grid x and z.
        for (int hz = wh0; hz <= wh1; hz++) for (int hx = ww0; hx <= ww1; hx++) {
            char kind = grid.charAt(hz * cols + hx);
            float cx = panelX + (mapOriginX + hx - originX + 0.5f) * scale;
            float cy = y + (mapOriginZ + hz - originZ + 0.5f) * scale;
            // The 6px margin equals half the 12px mark size, so marks are never cut by the panel
            // edge.
            if (cx < panelX + 6 || cx > panelX + mapW - 6 || cy < y + 6 || cy > y + mapH - 6) continue;
            // When the player stands on an 'x' cell, the cross shifts right by up to 20px so it
            // does not cover the player marker.
            boolean isMe = subject != null && subject[0] == mapOriginX + hx && subject[1] == mapOriginZ + hz;
            if (kind == 'c') {
                float r = Math.min(10, scale * 0.4f);
                GoUi.roundRaw(graphics, cx - r / 2, cy - r / 2, r, r, r / 2, 0xFFE8C998);
            } else if (kind == 'k' && scale >= 28) {
                refCenter(graphics, "+", cx - scale / 2, cy - 12, scale, 24, 0xCCE9DAB8, false);
            } else if (kind == 'x' && scale >= 20) refMark(graphics, '×', isMe ? cx + Math.min(20, scale / 3) : cx, cy);
        }
        // Drawn after all cell marks so the player marker is on top.
        if (subject != null) {
            float px = panelX + (subject[0] - originX + 0.5f) * scale, py = y + (subject[1] - originZ + 0.5f) * scale;
            /* Метка позиции игрока. */
            if (px >= panelX + 6 && px <= panelX + mapW - 6 && py >= y + 6 && py <= y + mapH - 6) refMark(graphics, '◉', px, py);
        }
        float[] homeButton = null;
        if (interactive && mv.moved) {
            // The button is at least 44px wide, or the text width plus 28px padding.
            float label = Math.max(44, ui.width("중앙", 16, false) + 28);
            homeButton = new float[]{panelX + 12, y + 12, label, 44};
            refButton(graphics, "중앙", 0xFFFFFFFF, homeButton[0], homeButton[1], label, 44, false, true, mouseX, mouseY);
        }
        // One entry is added per interactive draw; homeButton stays null when the button is
        // hidden.
        if (interactive) mapBoxes.add(new MapBox(panelX, y, mapW, mapH, block, cols, rows, mv, homeButton));
        // The ring is drawn last so it covers the clipped corner edges of the tiles and fills.
        GoUi.ringRaw(graphics, panelX, y, mapW, mapH, radius, 1, 0x35FFFFFF);
    }

    /** Тайл карты с обрезкой по скруглённой рамке панели. */
    void mapPicture(MapTiles.Batch batch, int wx, int wz, float px, float py, float size,
                    float panelX, float panelY, float mapW, float mapH, float radius) {
        // The tile is intersected with the panel, and anything fully outside is skipped.
        float x0 = Math.max(px, panelX), x1 = Math.min(px + size, panelX + mapW);
        float y0 = Math.max(py, panelY), y1 = Math.min(py + size, panelY + mapH);
        if (x1 <= x0 || y1 <= y0) return;
        // A tile clear of the corner zones on either axis is one quad, with UVs as fractions of
        // the tile. Example: px 90, size 30, panelX 100 gives x0 100 and u0 (100 - 90) / 30 ≈
        // 0.333.
        if (x0 >= panelX + radius && x1 <= panelX + mapW - radius
                || y0 >= panelY + radius && y1 <= panelY + mapH - radius) {
            batch.add(wx, wz, x0, y0, x1 - x0, y1 - y0, (x0 - px) / size, (y0 - py) / size, (x1 - px) / size, (y1 - py) / size);
            return;
        }
        // Near a corner, the tile is cut into 1px rows, each narrowed by the corner inset measured
        // at its middle.
        for (float row = y0; row < y1; row++) {
            float rowY0 = row, rowY1 = Math.min(1, y1 - row);
            float inset = refMapInset(rowY0 + rowY1 / 2f, panelY, mapH, radius);
            float xx0 = Math.max(x0, panelX + inset), xx1 = Math.min(x1, panelX + mapW - inset);
            // rowY1 is the strip height here, so the bottom V uses rowY0 + rowY1.
            if (xx1 > xx0) batch.add(wx, wz, xx0, rowY0, xx1 - xx0, rowY1, (xx0 - px) / size, (rowY0 - py) / size, (xx1 - px) / size, (rowY1 + rowY0 - py) / size);
        }
    }

    /** Отступ строки от края округлённого rect (уголок радиусом r). */
    static float refMapInset(float cy, float top, float h, float r) {
        // d is the distance to the nearer of the top and bottom edges; negative d, above the
        // panel, is treated as 0.
        float d = Math.min(cy - top, top + h - cy);
        if (d >= r) return 0;
        float dd = r - Math.max(0f, d);
        // This follows a circle of radius r. Example: r 23 and d 11.5 give dd 11.5 and sqrt(529 -
        // 132.25) ≈ 19.92, so the inset is about 3.08; d 0 gives the full 23.
        return r - (float) Math.sqrt(Math.max(0, r * r - dd * dd));
    }

    /** Заливка прямоугольника с обрезкой радиусом уголка самого клипа. */
    void refMapRect(GuiGraphics graphics, float x, float y, float w, float h,
                    float panelX, float panelY, float mapW, float mapH, float radius, int color) {
        float x0 = Math.max(x, panelX), x1 = Math.min(x + w, panelX + mapW);
        float y0 = Math.max(y, panelY), y1 = Math.min(y + h, panelY + mapH);
        if (x1 <= x0 || y1 <= y0) return;
        if (x0 >= panelX + radius && x1 <= panelX + mapW - radius
                || y0 >= panelY + radius && y1 <= panelY + mapH - radius) {
            // Thin strips (w or h at most 1) use rectRaw and larger ones fillRaw; the per-row path
            // below always uses fillRaw.
            if (w <= 1f || h <= 1f) GoUi.rectRaw(graphics, x0, y0, x1 - x0, y1 - y0, color);
            else GoUi.fillRaw(graphics, x0, y0, x1 - x0, y1 - y0, color);
            return;
        }
        for (float row = y0; row < y1; row++) {
            float rh = Math.min(1, y1 - row);
            float inset = refMapInset(row + rh / 2f, panelY, mapH, radius);
            float xx0 = Math.max(x0, panelX + inset), xx1 = Math.min(x1, panelX + mapW - inset);
            if (xx1 > xx0) GoUi.fillRaw(graphics, xx0, row, xx1 - xx0, rh, color);
        }
    }

    /** Метка: × — крест, ▨ — квадрат, иначе — точка. */
    static void refMark(GuiGraphics graphics, char kind, float x, float y) {
        // Each stroke pair draws a wide dark line under a narrow red one, so the cross keeps an
        // outline on light tiles.
        if (kind == '×') {
            lineV2(graphics, x - 6, y - 6, x + 6, y + 6, 5, 0xFF312B25);
            lineV2(graphics, x - 6, y + 6, x + 6, y - 6, 5, 0xFF312B25);
            lineV2(graphics, x - 5, y - 5, x + 5, y + 5, 2.5f, 0xFFF87171);
            lineV2(graphics, x - 5, y + 5, x + 5, y - 5, 2.5f, 0xFFF87171);
        } else if (kind == '▨') {
            GoUi.roundRaw(graphics, x - 6, y - 6, 12, 12, 2, 0xFF16161A);
            GoUi.ringRaw(graphics, x - 6, y - 6, 12, 12, 2, 1, 0x80EEE5CF);
        } else {
            GoUi.roundRaw(graphics, x - 6, y - 6, 12, 12, 6, 0xFF312B25);
            GoUi.roundRaw(graphics, x - 4, y - 4, 8, 8, 4, 0xFFF8F5EF);
        }
    }

    /** Легенда карты: пункты разделены двумя и более пробелами; ведущий знак ◉/×/▨
     *  с пробелом после него рисуется меткой перед подписью. */
    void refLegend(GuiGraphics graphics, String raw, float x, float y, float avail, int color) {
        float cursor = x, right = x + avail;
        // Items are split on runs of two or more whitespace characters. Example: "◉ Me  × Foe"
        // becomes "◉ Me" and "× Foe".
        for (String part : nz(raw).strip().split("\\s{2,}")) {
            // Once the cursor reaches the right edge, the remaining items are skipped.
            if (part.isEmpty() || cursor >= right) continue;
            String glyph = "";
            String text = part;
            char first = part.charAt(0);
            // A leading mark counts only when whitespace follows it, so a word that starts with ×
            // stays plain text.
            if (part.length() > 1 && (first == '◉' || first == '×' || first == '▨') && Character.isWhitespace(part.charAt(1))) {
                glyph = String.valueOf(first);
                text = part.substring(1).strip();
            }
            if (!glyph.isEmpty()) {
                // The mark is centred 6px past the cursor, and the text starts 20px later.
                refMark(graphics, glyph.charAt(0), cursor + 6, y + 7.5f);
                cursor += 20;
            }
            String fit = ui.fit(text, right - cursor, 15, false);
            ui.text(graphics, fit, cursor, y, 15, color, false);
            // Items are separated by a 22px gap after the fitted text.
            cursor += ui.width(fit, 15, false) + 22;
        }
    }

    /** Раскладка вкладки village узнаётся по форме блоков: columns из двух stack и actionbar.
     *  Возвращает {карта, секция, правая колонка, actionbar} или null, если форма не та. */
    TabsView.Block[] villageCreate() {
        if (!"village".equals(view.tab())) return null;
        TabsView.Block columns = null, floor = null;
        // Null roots are skipped. The top level must be exactly one columns block and one
        // actionbar in any order; any other or repeated block gives null.
        for (TabsView.Block root : view.blocks()) {
            if (root == null) continue;
            if ("columns".equals(root.type) && columns == null) { columns = root; continue; }
            if ("actionbar".equals(root.type) && floor == null) { floor = root; continue; }
            return null;
        }
        if (columns == null || floor == null) return null;
        List<TabsView.Block> lanes = safe(columns.items);
        if (lanes.size() != 2) return null;
        TabsView.Block lane0 = lanes.get(0), lane1 = lanes.get(1);
        if (lane0 == null || lane1 == null || !"stack".equals(lane0.type) || !"stack".equals(lane1.type)) return null;
        TabsView.Block map = null, names = null;
        for (TabsView.Block item : safe(lane0.items)) {
            if (item == null) continue;
            if ("territory".equals(item.type) && map == null) { map = item; continue; }
            // A section becomes names only with no pills, a negative rightSlot and empty right
            // text; a second section fails the layout.
            boolean rename = "section".equals(item.type) && names == null && safe(item.pills).isEmpty()
                    && item.rightSlot < 0 && nz(item.right).isEmpty();
            if (rename) { names = item; continue; }
            return null;
        }
        // The map must be a plain territory block: not state land, not mini, with no label, right
        // text or pills, and with a non-empty grid. names may still be null.
        if (map == null || "land".equals(map.state) || "mini".equals(map.style)
                || !nz(map.label).isEmpty() || !nz(map.right).isEmpty()
                || nz(map.grid).isEmpty() || !safe(map.pills).isEmpty()) return null;
        /* В actionbar допустимы только кнопки без sub и без travel. */
        for (TabsView.Pill pill : safe(floor.pills)) {
            if (!(nz(pill.sub()).isEmpty() && !pill.travel())) return null;
        }
        // Any placed reference block rules out the village layout.
        for (TabsView.Block block : refBlocks()) if (RefBlocks.placed(block)) return null;
        return new TabsView.Block[]{map, names, lane1, floor};
    }

    /** Правая колонка деревни: блоки друг под другом без карточки; возвращает высоту. */
    float villageSide(GuiGraphics graphics, List<TabsView.Block> blocks,
                      float x, float y0, float w, double mouseX, double mouseY, boolean base) {
        float cy = y0;
        TabsView.Block prev = null;
        // carded is raised while the column draws, and the finally block lowers it even if drawing
        // throws.
        this.blocks.carded++;
        try {
            for (TabsView.Block block : blocks) {
                if (block == null) continue;
                boolean head = "section".equals(block.type) || "label".equals(block.type);
                boolean list = "list".equals(block.type) || "rows".equals(block.type);
                // There is no gap before the first block or after a section or label; otherwise
                // the gap is 24px before a heading and 16px elsewhere. Example: section, list,
                // label gives 0, then 24.
                if (prev != null) cy += prev != null && ("section".equals(prev.type) || "label".equals(prev.type)) ? 0 : (head ? 24 : 16);
                cy += list
                        ? RefRows.list(this.blocks, graphics, block, x - 8, cy, w + 16, 0, mouseX, mouseY, base)
                        : this.blocks.block(graphics, block, x, cy, w, 0, mouseX, mouseY, base);
                prev = block;
            }
        } finally {
            this.blocks.carded--;
        }
        return cy - y0;
    }

}
