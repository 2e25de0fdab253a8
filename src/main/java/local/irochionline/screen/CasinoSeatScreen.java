/*
 * Shows a casino seat screen: a scaled side panel pinned to the right edge while CasinoCamera
 * renders the world from a pose sent by the server, and a mouse ray picks target boxes in that
 * world. Each CasinoSeatView passed to accept replaces the whole state, resyncs the server clock
 * offset and re-poses the camera, and draw reads only that state plus local UI fields. In gacha
 * mode an odds window to the left of the panel parses the server's tab-separated odds lines into
 * tier sections, filters them by a search field, and scrolls them with the wheel or a draggable
 * bar. Input handlers serve the odds window first and otherwise defer to CasinoBetScreen.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import local.irochionline.screen.client.CasinoCamera;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Casino seat UI: a side panel over a world camera view, with world targets picked by ray. */
public final class CasinoSeatScreen extends CasinoBetScreen {
    /**
     * Panel size in unscaled layout units; every local coordinate below is multiplied by
     * layoutScale() and shifted by originX()/originY() to reach screen pixels.
     */
    private static final int W = 340, H = 670;
    private static final float MARGIN = 24;

    /**
     * Replaced wholesale on each accept; no field of it is edited in place here.
     */
    private CasinoSeatView state;
    /**
     * Milliseconds to add to the local clock to estimate the server clock, so countdowns follow
     * server time even if the two clocks disagree.
     */
    private long offset;

    public CasinoSeatScreen(ChestMenu menu, Inventory inventory, Component component, CasinoSeatView state) {
        super(menu, inventory, component, W, H);
        this.state = state;
        // Sets the clock offset and enters the camera pose at once, so the first frame already has
        // both.
        offset = state.serverNow() - System.currentTimeMillis();
        CasinoCamera.enter(pose(state));
    }

    public CasinoSeatView state() { return state; }

    /**
     * Applies a server update: the revision goes to received() before the state is swapped, then
     * the clock offset and camera pose are refreshed from the new view.
     */
    public void accept(CasinoSeatView next) {
        received(next.revision());
        state = next;
        offset = next.serverNow() - System.currentTimeMillis();
        CasinoCamera.enter(pose(next));
    }

    private static CasinoCamera.Pose pose(CasinoSeatView s) {
        return new CasinoCamera.Pose(s.camX(), s.camY(), s.camZ(), s.yaw(), s.pitch(), s.fov());
    }

    /**
     * Releases the camera before the base class tears the screen down.
     */
    @Override public void removed() { CasinoCamera.leave(); super.removed(); }

    /**
     * Right-aligns the panel with one margin to spare. Example at 1920x1080 with scale 1.483: 1920
     * - 364 * 1.483 ≈ 1380.2.
     */
    @Override public float originX() { return width - (W + MARGIN) * layoutScale(); }

    /**
     * Scale is the smaller fit of a 1020x600 reference, then capped so the 670-unit panel plus top
     * and bottom margins fits the height, with a floor of 0.05. At 1920x1080: min(1.882, 1.8) =
     * 1.8, then (1080 - 86.4) / 670 ≈ 1.483 wins.
     */
    @Override public float layoutScale() {
        float scale = Math.min(width / 1020f, height / 600f);
        return Math.max(0.05f, Math.min(scale, (height - MARGIN * 2 * scale) / H));
    }

    @Override protected void drawBackdrop(GuiGraphics g, float delta) {
        float s = layoutScale();
        // Glass plate behind the panel; a second plate is drawn only while the odds window is
        // showing in gacha mode.
        Glass.referenceScreen(g, originX(), originY(), W * s, H * s, 16 * s);
        if (oddsOpen && state.gacha() != null) Glass.referenceScreen(g, originX() + oddsX() * s, originY(), oddsW() * s, H * s, 16 * s);
    }

    @Override protected long maximumQuantity() { return state.ownedChips(); }

    @Override protected int currentRevision() { return state.revision(); }

    @Override protected int submitAction() { return 7; }

    /**
     * In gacha mode the held count comes from the gacha sub-state instead of the plain chip count.
     */
    @Override protected long heldChips() { return state.gacha() != null ? state.gacha().held() : state.heldChips(); }

    @Override protected boolean betting() { return state.betting(); }

    /** In gacha mode only the first eight storage slots count as cells. */
    @Override protected boolean chipCell(int slot) {
        // Storage slots are numbered from 100, so slot - 100 is the cell index; outside storage, a
        // slot counts as a cell only if its world target accepts drops.
        if (CasinoBank.storageSlot(slot))
            return state.gacha() == null || slot - 100 < 8;
        CasinoSeatView.Target target = state.target(slot);
        return target != null && target.drop();
    }

    @Override protected boolean clickSoundControl(int slot) {
        // World target slots never play the control click sound.
        return !CasinoSeatView.targetSlot(slot) && super.clickSoundControl(slot);
    }

    /** Menu slots first; otherwise the open world target under the cursor, if any. */
    @Override protected int targetAt(double mouseX, double mouseY) {
        // Menu slots win over world targets when both lie under the cursor.
        int slot = super.targetAt(mouseX, mouseY);
        if (slot >= 0) return slot;
        CasinoSeatView.Target target = worldTarget(mouseX, mouseY);
        // Closed targets are ignored, giving -1 just as if nothing were hit.
        return target != null && target.open() ? target.slot() : -1;
    }

    /** The nearest target box hit by the camera ray; none while the cursor is over the panel or the odds window. */
    private CasinoSeatView.Target worldTarget(double mouseX, double mouseY) {
        // The panel and odds window rects are in local units, so the cursor is converted first; a
        // click over either must not pick a world target behind it.
        double x = localX(mouseX), y = localY(mouseY);
        if ((x >= 0 && x < W && y >= 0 && y < H) || inOdds(x, y)) return null;
        Vec3[] ray = CasinoCamera.ray(mouseX, mouseY, width, height);
        // No ray means the camera cannot project the cursor, so nothing is picked.
        if (ray == null) return null;
        // ray[0] is the origin and ray[1] is scaled by 16 to give the far end of the segment each
        // box is clipped against, so boxes beyond that segment never register.
        Vec3 far = ray[0].add(ray[1].scale(16));
        CasinoSeatView.Target nearest = null;
        double reach = Double.MAX_VALUE;
        for (CasinoSeatView.Target target : state.targets()) {
            Optional<Vec3> hit = box(target).clip(ray[0], far);
            if (hit.isEmpty()) continue;
            // Squared distance is enough to compare hits and avoids a square root; the closest
            // entry point wins.
            double meters = hit.get().distanceToSqr(ray[0]);
            if (meters < reach) { reach = meters; nearest = target; }
        }
        return nearest;
    }

    private static AABB box(CasinoSeatView.Target t) {
        return new AABB(t.x0(), t.y0(), t.z0(), t.x1(), t.y1(), t.z1());
    }

    @Override protected void draw(GuiGraphics g, double mouseX, double mouseY, float delta) {
        float s = layoutScale();
        // Tell the camera how much of the screen is left free beside the panel.
        CasinoCamera.layout(1 - (originX() - MARGIN * s) / width);
        // Here mouseX and mouseY are already local, so they are mapped back to screen pixels
        // before worldTarget converts them again.
        CasinoSeatView.Target target = worldTarget(originX() + mouseX * s, originY() + mouseY * s);
        // Drops are only allowed while betting and with no request pending.
        boolean open = state.betting() && !pending;
        // Open non-drop targets always highlight; drop targets highlight only while drops are
        // allowed.
        CasinoCamera.hover(target != null && target.open() && (!target.drop() || open) ? box(target) : null);
        frame(g, state.name());
        // Server deadline minus estimated server now, floored at zero. Example: endsAt 2001 ms
        // ahead gives (2001 + 999) / 1000 = 3 shown seconds, a ceiling division so the number
        // reaches 0 only at the deadline.
        long remaining = Math.max(0, state.endsAt() - System.currentTimeMillis() - offset);
        String line = state.status() + (state.endsAt() > 0 ? " " + ((remaining + 999) / 1000) + "\ucd08" : "");
        // A countdown switches to a warning color in its last 3000 ms; without a countdown, a won
        // round gets a highlight color.
        int title = state.endsAt() > 0 ? (remaining <= 3_000 ? 0xFFF2A7A7 : 0xFFEBC98A) : state.won() ? 0xFFEBC98A : 0xFFF8F5EF;
        if (!line.isBlank()) ui.text(g, ui.fit(line, 284, 21.5f, true), 28, 108, 21.5f, title, true);
        // Bar needs a positive duration to avoid dividing by zero.
        if (state.endsAt() > 0 && state.seconds() > 0) {
            chip(g, 216, 117, 96, 6, 3, false);
            // Fill fraction is remaining over the full round, capped at 1. Example: 30 seconds
            // with 15000 ms left fills 96 * 0.5 = 48 units.
            GoUi.roundRaw(g, 216, 117, 96 * Math.min(1, remaining / (state.seconds() * 1_000f)), 6, 3, 0xFFEBC4AE);
        }
        if (state.gacha() != null) gacha(g, state.gacha(), open, mouseX, mouseY);
        else {
            long owned = state.ownedChips();
            bank(g, 28, 160, owned, state.storage(), state.storagePage(), state.storagePages(), open, mouseX, mouseY);
            line(g, 28, 582, 284, 1, 0x1EFFFFFF);
            ui.text(g, "\ub0b4 \ubca0\ud305", 28, 604, 18, 0xFFF8F5EF, true);
            String bettingText = count(state.bet()) + "\uac1c";
            ui.right(g, bettingText, 312, 598, ui.fitSize(bettingText, 190, 28, true), 0xFFEBC98A, true);
        }
        footer(g, state.message());
        // Held chip is kept within 18 pixels of the screen edges, given in local units.
        heldChip(g, mouseX, mouseY, (float) localX(18), (float) localY(18), (float) localX(width - 18), (float) localY(height - 18));
    }

    /**
     * Indexed by tier 0 to 3; tier() clamps parsed values to that range so these lookups stay in
     * bounds.
     */
    private static final int[] TIER = {0xFFE9E6DF, 0xFF3C8EE8, 0xFFB46AE0, 0xFFF2C14A};
    private static final String[] TIER_NAME = {"\uc77c\ubc18", "\ud76c\uadc0", "\uc601\uc6c5", "\uc804\uc124"};

    private static int tier(String key) {
        // Clamps to 0..3 and maps non-numeric keys to tier 0.
        try { return Math.max(0, Math.min(3, Integer.parseInt(key))); } catch (NumberFormatException ex) { return 0; }
    }

    /**
     * find is the lowercased, space-free name used for search matching.
     */
    private record Row(String pic, String name, String percent, String find) {}
    private record Section(int tier, String total, List<Row> list) {}

    /** Parsed odds table, rebuilt only when the server's odds key changes. */
    private String oddsFor = "";
    /**
     * Both fields are rebuilt together in sections(); oddsFor starts empty so a first non-empty
     * key forces a parse.
     */
    private List<Section> sections = List.of();

    private static final float ODDS_RULE = 396, SUMMARY_TOP = 450, SUMMARY = 30, OPEN_Y = 576;
    /**
     * Negative control ids for the odds button, close button and tier toggles; toggles take TOGGLE
     * - tier, so -310 down to -313.
     */
    private static final int ODDS_OPEN = -300, ODDS_CLOSE = -301, TOGGLE = -310;
    private boolean oddsOpen;
    private static final float ODDS_MAX_W = 900, ODDS_MIN_W = 460, KIND_W = 196, KIND_ROW = 40, KIND_STEP = 46;
    private static final float SEARCH_Y = 104, SEARCH_H = 34, LIST_TOP = 152, LIST_BOTTOM = 642;
    private static final float HEAD = 38, HEAD_GAP = 8, CELL_H = 36, CELL_GAP = 6, COL_GAP = 12, SECTION_GAP = 14;
    private static final float CELL_MIN = 210, PIC = 26, BAR_GUTTER = 18, BAR_W = 6, BAR_MIN = 32, WHEEL = 84;

    private UiTextField search;
    /**
     * Collapse flag per tier, indexed the same way as TIER.
     */
    private final boolean[] collapsed = new boolean[4];
    private float tableScroll, kindScroll;
    private float searchX, searchW, barX, barContent;
    /**
     * Focus index last scrolled into view; -2 forces a scroll on the next kinds() pass.
     */
    private int kindShown = -2;
    private boolean barDrag;
    private float barGrab;
    /**
     * shownFor keys the filtered cache on odds key plus query; null forces a refilter.
     */
    private String lastQuery = "", shownFor;
    private List<Section> shown = List.of();

    private List<Section> sections(CasinoSeatView.Gacha g) {
        // Cached while the odds key is unchanged, so parsing happens once per odds table, not per
        // frame.
        if (g.oddsKey().equals(oddsFor)) return sections;
        oddsFor = g.oddsKey();
        // A new table resets the scroll and drops the filter cache, which was built from the old
        // sections.
        tableScroll = 0; shownFor = null;
        ArrayList<Section> built = new ArrayList<>();
        List<Row> current = null;
        for (String line : g.odds()) {
            // The -1 limit keeps trailing empty fields, so a row ending in a tab still has three
            // parts.
            String[] part = line.split("\t", -1);
            // A line whose first field is "#" opens a section with tier and total; rows before the
            // first header or with fewer than three fields are dropped.
            if (part[0].equals("#") && part.length >= 3) { current = new ArrayList<>(); built.add(new Section(tier(part[1]), part[2], current)); continue; }
            if (current != null && part.length >= 3) current.add(new Row(part[0], part[1], part[2], find(part[1])));
        }
        return sections = built;
    }

    /**
     * Applied to both names and the query so matching ignores case and spaces.
     */
    private static String find(String name) { return name.toLowerCase(Locale.ROOT).replace(" ", ""); }

    private void gacha(GuiGraphics g, CasinoSeatView.Gacha state, boolean open, double mouseX, double mouseY) {
        ArrayList<Long> cells = new ArrayList<>();
        // Always eight cells; missing ones are padded with a zero count.
        for (int i = 0; i < 8; i++) cells.add(i < state.cells().size() ? state.cells().get(i).count() : 0L);
        cells(g, 28, 160, "\ud2f0\ucf13 \ubcf4\uad00\ud568", 52, cells, state.page(), state.pages(), open, mouseX, mouseY);
        line(g, 28, ODDS_RULE, 284, 1, 0x1EFFFFFF);
        ui.text(g, "\ud655\ub960", 28, 410, 23.5f, 0xFFF8F5EF, true);
        if (!state.oddsName().isEmpty())
            ui.right(g, ui.fit(state.oddsName(), 204, 17.5f, false), 312, 415, 17.5f, 0xA6EEE4D9, false);

        // One summary line per section, SUMMARY units apart, starting below the odds heading.
        float y = SUMMARY_TOP;
        for (Section section : sections(state)) {
            dot(g, 34, y + 15, 5.5f, TIER[section.tier()]);
            ui.text(g, TIER_NAME[section.tier()], 48, mid(y + 15, 17.5f), 17.5f, 0xFFF8F5EF, true);
            ui.right(g, section.total(), 312, mid(y + 15, 16.5f), 16.5f, 0xFFEBC98A, true);
            y += SUMMARY;
        }

        String label = "\ud655\ub960\ud45c \ubcf4\uae30";
        float w = ui.width(label, 15.5f, false) + 40;
        // The button stays usable while the window is open so it can close it, even for an empty
        // table.
        choice(g, ODDS_OPEN, 312 - w, OPEN_Y, w, 34, label, 15.5f, oddsOpen, oddsOpen || !sections(state).isEmpty(), mouseX, mouseY);
        if (oddsOpen) oddsWindow(g, state, mouseX, mouseY);
    }

    /**
     * Top of text whose visual center lands on the given center, at 0.53 of the font size above
     * it.
     */
    private static float mid(float center, float size) { return center - size * 0.53f; }

    @Override protected void cellPicture(GuiGraphics g, int index, float x, float y, float size) {
        CasinoSeatView.Gacha s = state.gacha();
        if (s == null) { super.cellPicture(g, index, x, y, size); return; }
        // Indexes past the cell list draw no picture.
        if (index < s.cells().size()) Pics.draw(g, s.cells().get(index).pic(), x, y, size, 1);
    }

    @Override protected void heldPicture(GuiGraphics g, float x, float y, float size) {
        CasinoSeatView.Gacha s = state.gacha();
        if (s == null) super.heldPicture(g, x, y, size);
        else Pics.draw(g, s.heldPic(), x, y, size, 1);
    }

    @Override protected void cellTip(int index) {
        CasinoSeatView.Gacha s = state.gacha();
        if (s != null && index < s.cells().size()) textTip(s.cells().get(index).name(), List.of());
    }

    /** The odds window sits left of the panel, sized to the free space there within fixed bounds. */
    private float oddsW() { return Math.max(ODDS_MIN_W, Math.min(ODDS_MAX_W, originX() / layoutScale() - MARGIN * 2)); }
    /**
     * Negative, so the window lies left of the panel origin with one margin gap.
     */
    private float oddsX() { return -MARGIN - oddsW(); }
    private boolean inOdds(double x, double y) { return oddsOpen && x >= oddsX() && x < -MARGIN && y >= 0 && y < H; }

    @Override protected void init() {
        super.init();
        // Created only once so the typed query survives a re-init such as a resize.
        if (search == null) search = new UiTextField(font, "\uc774\ub984\uc73c\ub85c \ucc3e\uae30", 20, false);
    }

    private void oddsWindow(GuiGraphics g, CasinoSeatView.Gacha state, double mouseX, double mouseY) {
        float x = oddsX(), w = oddsW();
        frame(g, x, 0, w, H, 16);
        ui.text(g, "\ud655\ub960\ud45c", x + 28, 28, 29, 0xFFF8F5EF, true);
        line(g, x + 28, 88, w - 56, 1, 0x1EFFFFFF);
        closeButton(g, ODDS_CLOSE, x + w - 28, 40.5f, mouseX, mouseY);
        kinds(g, state, x + 28, mouseX, mouseY);
        // Table starts after the kinds column and a margin; the scrollbar gutter is taken from its
        // width.
        float left = x + 28 + KIND_W + MARGIN;
        float width = x + w - 28 - BAR_GUTTER - left;
        searchX = left;
        // The search box also spans the scrollbar gutter, so it lines up with the window edge.
        searchW = width + BAR_GUTTER;
        input(g, search, "\uc774\ub984\uc73c\ub85c \ucc3e\uae30", searchX, SEARCH_Y, searchW, SEARCH_H, searchX + 34, searchW - 52, 15.5f);
        GoUi.icon(g, "search", searchX + 12, 114, 14);
        table(g, state, left, width, mouseX, mouseY);
    }

    /**
     * Fits as many 210-unit cells as the width allows, at least one. Example: width 500 gives 512
     * / 222 = 2 columns.
     */
    private static int columns(float width) { return Math.max(1, (int) ((width + COL_GAP) / (CELL_MIN + COL_GAP))); }

    private float sectionHeight(Section section, int columns) {
        // Ceiling division: five entries in two columns make three rows.
        int rows = (section.list().size() + columns - 1) / columns;
        // Collapsed or empty sections keep only the header and gap. Example: three rows give 38 +
        // 8 + 3 * 42 - 6 + 14 = 180.
        return HEAD + (collapsed[section.tier()] || rows == 0 ? 0 : HEAD_GAP + rows * (CELL_H + CELL_GAP) - CELL_GAP) + SECTION_GAP;
    }

    private void scrollbar(GuiGraphics g, float x, float content, float view, double mouseX, double mouseY) {
        // Position and content height are stored even when no bar is drawn, because the mouse
        // handlers read them.
        barX = x; barContent = content;
        if (content <= view) return;
        float size = thumb(view), top = thumbTop(view);
        // The track is hot while dragging or when the cursor is within six units of it inside the
        // list.
        boolean hot = barDrag || (mouseX >= barX - 6 && mouseX < barX + BAR_W + 6 && mouseY >= LIST_TOP && mouseY < LIST_BOTTOM);
        GoUi.roundRaw(g, barX, LIST_TOP, BAR_W, view, BAR_W / 2, 0x0EEDE2CD);
        GoUi.roundRaw(g, barX, top, BAR_W, size, BAR_W / 2, hot ? 0xFFEBC4AE : 0x8FDDC097);
    }

    /** Runs the draw with a scissor over the given local rectangle. */
    private void clipped(GuiGraphics g, float x0, float y0, float x1, float y1, Runnable inner) {
        float s = layoutScale();
        // Floor and ceil round outward so partially covered edge pixels stay inside the scissor.
        int left = (int) Math.floor(originX() + x0 * s);
        int top = (int) Math.floor(originY() + y0 * s);
        int right = (int) Math.ceil(originX() + x1 * s);
        int bottom = (int) Math.ceil(originY() + y1 * s);
        // Flushing before and after keeps queued draws from other regions out of the scissor and
        // draws from inside it from leaking out.
        g.flush();
        g.enableScissor(left, top, right, bottom);
        Glass.clip(left, top, right, bottom); // glass plates bypass GuiGraphics — own the same window over them
        ui.pushAuditClip(left, top, right, bottom);
        // The finally block undoes every clip even if the inner draw throws.
        try { inner.run(); } finally { g.flush(); ui.popAuditClip(); g.disableScissor(); Glass.unclip(); }
    }

    /** Registers a hit box only for the part of it visible between top and bottom. */
    private void clippedHit(int id, float x, float y, float w, float h, float top, float bottom, boolean active) {
        // Hits above top or below bottom are trimmed, so scrolled-off parts cannot be clicked
        // through the clip.
        float visibleTop = Math.max(y, top), visibleBottom = Math.min(y + h, bottom);
        if (visibleBottom > visibleTop) hit(id, x, visibleTop, w, visibleBottom - visibleTop, active);
    }

    private void kinds(GuiGraphics g, CasinoSeatView.Gacha state, float left, double mouseX, double mouseY) {
        List<CasinoSeatView.Ticket> kinds = state.kinds();
        float top = SEARCH_Y, bottom = LIST_BOTTOM;
        // Scroll the focused kind into view when the focus changes.
        if (state.focus() != kindShown) {
            kindShown = state.focus();
            float target = state.focus() * KIND_STEP;
            // Scrolls only as far as needed: up to the row top if above, or down so its bottom
            // reaches the list bottom if below. A negative focus leaves the scroll alone.
            if (state.focus() >= 0) kindScroll = Math.max(Math.min(kindScroll, target), target + KIND_ROW - (bottom - top));
        }
        // Clamped to the content height, minus the trailing gap after the last row, less the view
        // height.
        kindScroll = Math.max(0, Math.min(kindScroll, Math.max(0, kinds.size() * KIND_STEP - (KIND_STEP - KIND_ROW) - (bottom - top))));
        clipped(g, left - 4, top, left + KIND_W + 4, bottom, () -> {
            for (int i = 0; i < kinds.size(); i++) {
                float y = top + i * KIND_STEP - kindScroll;
                // Rows wholly outside the view are skipped.
                if (y + KIND_ROW < top || y > bottom) continue;
                CasinoSeatView.Ticket kind = kinds.get(i);
                boolean own = i == state.focus();
                // Hover is tested only on the visible part of the row, and never on the focused
                // one.
                boolean over = !own && mouseX >= left && mouseX < left + KIND_W && mouseY >= Math.max(y, top) && mouseY < Math.min(y + KIND_ROW, bottom);
                if (own) GoUi.picked(g, left, y, KIND_W, KIND_ROW, 10, 1);
                else panel(g, left, y, KIND_W, KIND_ROW, 10, over);
                Pics.draw(g, kind.pic(), left + 8, y + 7, PIC, 1);
                String name = ui.fit(kind.name(), KIND_W - 52, 15.5f, true);
                g.flush(); // flush so the name draws above the picture
                ui.text(g, name, left + PIC + 16, mid(y + KIND_ROW / 2, 15.5f), 15.5f, own ? 0xFFFFD5A0 : 0xFFF8F5EF, true);
                // Full name as a tooltip only when fitting shortened it.
                if (over && !name.equals(kind.name())) textTip(kind.name(), List.of());
                // Kind rows report ids 300 + index, inactive for the focused row or while a
                // request is pending.
                clippedHit(300 + i, left, y, KIND_W, KIND_ROW, top, bottom, !pending && !own);
            }
        });
    }

    private List<Section> shown(CasinoSeatView.Gacha state, String query) {
        List<Section> all = sections(state);
        String key = oddsFor + "\n" + query;
        // Same odds and query reuse the last result.
        if (key.equals(shownFor)) return shown;
        shownFor = key;
        if (query.isEmpty()) return shown = all;
        ArrayList<Section> kept = new ArrayList<>();
        for (Section section : all) {
            // Substring match against the normalized name; sections with no match are dropped
            // entirely.
            List<Row> list = section.list().stream().filter(row -> row.find().contains(query)).toList();
            if (!list.isEmpty()) kept.add(new Section(section.tier(), section.total(), list));
        }
        return shown = kept;
    }

    private void table(GuiGraphics g, CasinoSeatView.Gacha state, float left, float width, double mouseX, double mouseY) {
        String query = find(search.getValue().strip());
        // A new query scrolls to the top and expands every tier so matches are not hidden.
        if (!query.equals(lastQuery)) { lastQuery = query; tableScroll = 0; Arrays.fill(collapsed, false); }
        List<Section> sections = shown(state, query);
        int columns = columns(width);
        float cellWidth = (width - (columns - 1) * COL_GAP) / columns, view = LIST_BOTTOM - LIST_TOP;
        // Starts at minus one gap so the last section's trailing gap adds no scroll room.
        float content = -SECTION_GAP;
        for (Section section : sections) content += sectionHeight(section, columns);
        // Clamped each frame, which also corrects scroll values set by the wheel or dragBar.
        tableScroll = Math.max(0, Math.min(tableScroll, Math.max(0, content - view)));
        boolean listHover = mouseX >= left && mouseX < left + width && mouseY >= LIST_TOP && mouseY < LIST_BOTTOM;

        clipped(g, left - 4, LIST_TOP, left + width + 4, LIST_BOTTOM, () -> {
        float y = LIST_TOP - tableScroll;
        for (Section section : sections) {
            boolean open = !collapsed[section.tier()];
            // The header is drawn only when some part of it meets the list area.
            boolean visible = y + HEAD >= LIST_TOP && y <= LIST_BOTTOM;
            if (visible) {
                float center = y + HEAD / 2;
                panel(g, left, y, width, HEAD, 10, listHover && mouseY >= y && mouseY < y + HEAD);
                chevron(g, left + 18, center, open, 0xFFF8F5EF);
                dot(g, left + 40, center, 5.5f, TIER[section.tier()]);
                String tier = TIER_NAME[section.tier()];
                ui.text(g, tier, left + 54, mid(center, 17.5f), 17.5f, 0xFFF8F5EF, true);
                ui.text(g, count(section.list().size()) + "\uc885", left + 54 + ui.width(tier, 17.5f, true) + 10, mid(center, 15.5f),
                        15.5f, 0xA6EEE4D9, false);
                ui.right(g, section.total(), left + width - 14, mid(center, 16.5f), 16.5f, 0xFFEBC98A, true);
                clippedHit(TOGGLE - section.tier(), left, y, width, HEAD, LIST_TOP, LIST_BOTTOM, true);
            }
            y += HEAD;
            int total = section.list().size();
            int rows = (total + columns - 1) / columns;
            if (open && rows > 0) {
                float grid = y + HEAD_GAP, pitch = CELL_H + CELL_GAP;
                // Only rows crossing the view are drawn: first and last come from dividing the
                // view edges by the row pitch of 42.
                int first = Math.max(0, (int) Math.floor((LIST_TOP - grid) / pitch));
                int last = Math.min(rows - 1, (int) Math.floor((LIST_BOTTOM - grid) / pitch));
                for (int row = first; row <= last; row++)
                for (int cell = 0; cell < columns; cell++) {
                    int index = row * columns + cell;
                    // The last row may be partial.
                    if (index >= total) break;
                    float x = left + cell * (cellWidth + COL_GAP), cellY = grid + row * pitch, center = cellY + CELL_H / 2;
                    Row entry = section.list().get(index);
                    chip(g, x, cellY, cellWidth, CELL_H, 8, false);
                    Pics.draw(g, entry.pic(), x + 6, cellY + (CELL_H - PIC) / 2, PIC, 1);
                    float nameWidth = cellWidth - PIC - 12 - ui.width(entry.percent(), 16.5f, true) - 20;
                    String name = ui.fit(entry.name(), nameWidth, 15.5f, true);
                    // Flush so the name draws above the picture, as in kinds().
                    g.flush();
                    ui.text(g, name, x + PIC + 12, mid(center, 15.5f), 15.5f, 0xFFF8F5EF, true);
                    ui.right(g, entry.percent(), x + cellWidth - 10, mid(center, 16.5f), 16.5f, 0xFFEBC98A, true);
                    if (listHover && !name.equals(entry.name()) && mouseX >= x && mouseX < x + cellWidth
                            && mouseY >= cellY && mouseY < cellY + CELL_H) textTip(entry.name(), List.of());
                }
                // Advances past the grid without the gap after the last row.
                y = grid + rows * pitch - CELL_GAP;
            }
            y += SECTION_GAP;
        }

        // With no sections, the message depends on whether any kinds exist.
        if (sections.isEmpty()) {
            ui.center(g, state.kinds().isEmpty() ? "\uac00\uc9c4 \ud2f0\ucf13\uc774 \uc5c6\uc2b5\ub2c8\ub2e4" : "\ucc3e\ub294 \uc774\ub984\uc774 \uc5c6\uc2b5\ub2c8\ub2e4", left + width / 2.0f, 212, 17.5f, 0xA6EEE4D9, false);
        }
        });
        // Drawn outside the clip, six units right of the list.
        scrollbar(g, left + width + 6, content, view, mouseX, mouseY);
    }

    /**
     * Open draws a downward V, closed a rightward one, each 4.5 units from its center.
     */
    private static void chevron(GuiGraphics g, float center, float y, boolean open, int color) {
        float reach = (float) 4.5, width = 1.8f;
        if (open) {
            GoUi.line(g, center - reach, y - reach / 2, center, y + reach / 2, width, color);
            GoUi.line(g, center, y + reach / 2, center + reach, y - reach / 2, width, color);
        } else {
            GoUi.line(g, center - reach / 2, y - reach, center + reach / 2, y, width, color);
            GoUi.line(g, center + reach / 2, y, center - reach / 2, y + reach, width, color);
        }
    }

    /**
     * Thumb length is proportional to view over content, at least 32 units. Example: view 490 and
     * content 980 give 245.
     */
    private float thumb(float view) { return Math.max(BAR_MIN, view * view / barContent); }

    private float thumbTop(float view) {
        // Thumb travel maps linearly to scroll; callers only reach this when content exceeds view.
        return LIST_TOP + (view - thumb(view)) * (tableScroll / (barContent - view));
    }

    private void dragBar(double mouseY) {
        float view = LIST_BOTTOM - LIST_TOP, range = view - thumb(view);
        // Cursor minus grab offset, as a fraction of thumb travel, scaled to scroll range; table()
        // clamps the result on the next draw.
        if (range > 0) tableScroll = (float) ((mouseY - barGrab - LIST_TOP) / range * (barContent - view));
    }

    @Override protected void casinoAction(int id, int mouseButton, boolean shift) {
        if (id == ODDS_OPEN) {
            if (oddsOpen) closeOdds();
            else { oddsOpen = true; kindShown = -2; }
            return;
        }
        if (id == ODDS_CLOSE) { closeOdds(); return; }
        // Tier toggle ids map back to tier indexes 0 to 3.
        if (id <= TOGGLE && id > TOGGLE - 4) { collapsed[TOGGLE - id] = !collapsed[TOGGLE - id]; return; }
        super.casinoAction(id, mouseButton, shift);
    }

    /**
     * Also ends any bar drag and unfocuses search so keys go back to the screen.
     */
    private void closeOdds() { oddsOpen = false; barDrag = false; search.setFocused(false); }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double oddsX = localX(mouseX), oddsY = localY(mouseY);
        if (oddsOpen && button == 0) {
            // A click inside the search box focuses it and places the caret at the click; shift
            // extends the selection.
            if (oddsX >= searchX && oddsX < searchX + searchW && oddsY >= SEARCH_Y && oddsY < SEARCH_Y + SEARCH_H) {
                search.setFocused(true);
                search.position(ui, searchX + 34, searchW - 52, 15.5f, false, false, oddsX, hasShiftDown());
                return true;
            }
            // Any other left click while the window is open unfocuses search.
            search.setFocused(false);
            float view = LIST_BOTTOM - LIST_TOP;
            if (barContent > view && oddsX >= barX - 6 && oddsX < barX + BAR_W + 6
                    && oddsY >= LIST_TOP && oddsY < LIST_BOTTOM) {
                float top = thumbTop(view), size = thumb(view);
                // Grabbing the thumb keeps its offset; clicking the track centers the thumb on the
                // cursor and jumps there.
                barGrab = oddsY >= top && oddsY < top + size ? (float) (oddsY - top) : size / 2;
                barDrag = true;
                dragBar(oddsY);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A bar drag takes priority over selection drags in the search field.
        if (barDrag && button == 0) { dragBar(localY(mouseY)); return true; }
        if (search != null && search.isFocused() && button == 0) {
            search.position(ui, searchX + 34, searchW - 52, 15.5f, false, false, localX(mouseX), true);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (barDrag && button == 0) { barDrag = false; return true; }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double amountX, double amountY) {
        double x = localX(mouseX), y = localY(mouseY);
        if (inOdds(x, y)) {
            // Left of the kinds column edge plus 12 scrolls kinds by one row step; elsewhere the
            // table scrolls two cell rows per unit.
            if (x < oddsX() + 28 + KIND_W + 12) kindScroll -= (float) amountY * KIND_STEP;
            else tableScroll -= (float) amountY * (CELL_H + CELL_GAP) * 2;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, amountX, amountY);
    }

    @Override public boolean keyPressed(int key, int scan, int mods) {
        if (oddsOpen) {
            if (key == 256) {
                // Esc closes the odds window, not the whole screen.
                playClick();
                closeOdds();
                return true;
            }
            // While search is focused, every key is consumed: key 258 drops focus, others go to
            // the field.
            if (search.isFocused()) {
                if (key == 258) search.setFocused(false);
                else search.keyPressed(key, scan, mods);
                return true;
            }
            // Control with key 70 focuses the search field.
            if (key == 70 && hasControlDown()) {
                search.setFocused(true);
                return true;
            }
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override public boolean charTyped(char character, int mods) {
        // Typed characters go to the search field only while it is focused and the window is open.
        if (oddsOpen && search.isFocused()) return search.charTyped(character, mods);
        return super.charTyped(character, mods);
    }
}
