/*
 * Runs the mouse gestures and drawing shared by casino screens where chips are placed on numbered
 * cells. A press on a chip cell either starts a spread sweep (chips in hand while betting) or
 * records a plain press, and mouseDragged and mouseReleased finish it. Every gesture goes through
 * queue, which fires at once or, while a reply is pending, keeps only the latest gesture until
 * render sees the reply has arrived. The drawing side lays out the four-column bank grid,
 * registers each cell as hit slot 100 plus its index, and draws the chips in hand at the pointer.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

abstract class CasinoBetScreen extends CasinoScreen {
    static final float CELL = 64f;
    static final float CELL_GAP = 4f;
    /**
     * Distance between cell origins, equal to CELL plus CELL_GAP (64 + 4); cells() uses it for
     * both columns and rows.
     */
    static final float PITCH = 68f;
    /** Bank chip panel width. */
    static final float BANK_W = 268f;
    /**
     * Height kept for the headline, so cells start at py + 28 + bankGap().
     */
    static final float BANK_HEAD = 28f;
    /** Gap between the bank headline and its cells. */
    protected float bankGap() { return fromTab(20f); }

    // The slot pressed on mouse-down; dragging from a chip cell onto another chip
    // cell places there on release.
    private int pressed = -1;
    // A gesture made while a reply is pending is queued and fired on the next
    // render once the reply has arrived.
    private int queuedSlot = -1;
    private int queuedButton;
    private String queuedQuery;
    private boolean dragged;
    // Spread gesture: pressing button 0/1 on a chip cell with chips in hand starts
    // it, every chip cell swept while holding joins once (capped by the chips in
    // hand, at most 64), and on release the swept cells are sent together.
    private int spreadButton = -1;

    /**
     * True only while a spread is active and the slot was swept; cells() asks with 100 + i to
     * light swept cells.
     */
    protected final boolean spreading(int slot) {
        return spreadButton >= 0 && spread.contains(slot);
    }

    /**
     * Swept slots in sweep order, starting with the pressed cell; mouseDragged adds a slot only if
     * it is not already here, so entries never repeat.
     */
    private final List<Integer> spread = new ArrayList<>();
    // Double-click collects back: two fast left clicks on the same storage cell.
    // The second click of the pair sends 119; a third starts the pattern over.
    private int lastClick = -1;
    /**
     * Time of the last left click on a storage cell, compared against DOUBLE_CLICK_MS (250 ms).
     */
    private long lastClickAt;
    private static final long DOUBLE_CLICK_MS = 250L;

    CasinoBetScreen(ChestMenu m, Inventory i, Component t, int w, int h) { super(m, i, t, w, h); }

    /** Chips currently "in hand" (for visual feedback). */
    protected abstract long heldChips();
    /**
     * Gates both the start of a spread and every fire; when false, queued gestures are dropped.
     */
    protected abstract boolean betting();
    /** Whether this kind of slot is a chip cell (place/swap target). */
    protected abstract boolean chipCell(int slot);

    // Right clicks count only on chip cells.
    @Override protected boolean rightClick(int slot) { return chipCell(slot); }
    /**
     * Forwards straight to send with no local handling.
     */
    @Override protected void casinoAction(int a, int b, boolean s) { send(a, b, s); }

    /**
     * Scans hits in list order and returns the first containing slot, so an earlier hit wins where
     * rectangles overlap; -1 when none contains the point.
     */
    protected int targetAt(double mx, double my) {
        double gx = localX(mx), gy = localY(my);
        for (Hit h : hits) {
            if (h.contains(gx, gy)) return h.slot();
        }
        return -1;
    }

    /**
     * Same scan as targetAt, only reporting whether any hit contains the point.
     */
    protected final boolean onControl(double mx, double my) {
        double gx = localX(mx), gy = localY(my);
        for (Hit h : hits) {
            if (h.contains(gx, gy)) return true;
        }
        return false;
    }

    /** Chip cell under the pointer for chip-placing gestures: the first control hit
     *  decides (only an enabled chip cell counts), otherwise the target under the
     *  pointer if it is a chip cell. */
    private int chipTargetAt(double mx, double my) {
        // A hit under the pointer decides outright: a disabled or non-chip hit yields -1 rather
        // than falling through to targetAt.
        double gx = localX(mx), gy = localY(my);
        for (Hit h : hits) {
            if (h.contains(gx, gy)) {
                return h.enabled() && chipCell(h.slot()) ? h.slot() : -1;
            }
        }
        // Reached only when no hit contains the point; the base targetAt then returns -1 too, so
        // this matters only for subclasses that override targetAt.
        int under = targetAt(mx, my);
        return chipCell(under) ? under : -1;
    }

    // Clicks act on mouse-down.
    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        // Double-click a storage cell -> collect back. Checked before the pending gate.
        int chipsAt = chipTargetAt(mx, my);
        // Example: left click on storage cell 103 at 1000 ms sets lastClick to 103; another at
        // 1200 ms is within 250 ms, so it is doubled and sends 119. A third at 1300 ms meets
        // lastClick -1 and starts a new pair.
        if (b == 0 && !hasShiftDown() && CasinoBank.storageSlot(chipsAt)) {
            long now = Util.getMillis();
            boolean doubled = chipsAt == lastClick && now - lastClickAt < DOUBLE_CLICK_MS;
            lastClick = doubled ? -1 : chipsAt; // a completed double resets the pattern
            lastClickAt = now;
            if (doubled) {
                // Drops any spread or press in progress so the coming release sends nothing else.
                spreadButton = -1;
                spread.clear();
                pressed = -1;
                queue(119, 0, CasinoBank.slots(List.of(chipsAt)));
                return true;
            }
        } else {
            // Right clicks, shift clicks and clicks off storage cells break a pending pair.
            lastClick = -1;
        }
        // While a reply is pending, every other click is swallowed; only the double-click above
        // gets through, because queue defers it.
        if (pending) {
            return true;
        }
        // Spread gesture: a click on a chip cell with chips in hand while betting.
        if ((b == 0 || b == 1) && !hasShiftDown() && chipsAt >= 0 && heldChips() > 0L && betting()) {
            spreadButton = b;
            spread.clear();
            spread.add(chipsAt);
            pressed = -1;
            dragged = false;
            if (clickSoundControl(chipsAt)) playClick();
            return true;
        }
        // With the base targetAt, any target found lies on a hit, so onControl is true and super
        // handles it; press runs only for targets that an overriding targetAt finds outside the
        // hits.
        pressed = targetAt(mx, my);
        dragged = false;
        if (pressed < 0 || onControl(mx, my)) {
            return super.mouseClicked(mx, my, b);
        }
        // Left clicks always press; right clicks press only where rightClick allows, which here
        // means chip cells.
        if (b == 0 || (b == 1 && rightClick(pressed))) {
            press(pressed, b, hasShiftDown());
        }
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int b, double dx, double dy) {
        // While spreading, drags never reach super.
        if (spreadButton >= 0) {
            // Cells join from the absolute pointer position.
            int over = chipTargetAt(mx, my);
            // The sweep is capped at the chips in hand, at most 64.
            if (b == spreadButton && over >= 0 && !spread.contains(over)
                    && (long) spread.size() < Math.min(heldChips(), 64L)) {
                // Example: with 3 chips in hand at most 3 cells join; with 200 the cap is 64.
                // Drags with another button are ignored.
                spread.add(over);
            }
            return true;
        }
        // Only a press that began on a chip cell can become a drag-to-place.
        if (chipCell(pressed)) dragged = true;
        return super.mouseDragged(mx, my, b, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int b) {
        if (spreadButton >= 0) {
            // Releasing a different button leaves the sweep running.
            if (b != spreadButton) return true;
            int paintButton = spreadButton;
            spreadButton = -1;
            // One swept cell acts like a plain action on that slot; several are sent together as
            // 118 with the slot list.
            if (spread.size() == 1) queue(spread.get(0), paintButton, null);
            else if (spread.size() > 1) queue(118, paintButton, CasinoBank.slots(spread));
            spread.clear();
            return true;
        }
        int over = targetAt(mx, my);
        // Drag-to-place: a release over a different chip cell queues a plain action there with the
        // release button; releasing on the start cell does nothing here.
        if (dragged && over != pressed && chipCell(over)) {
            queue(over, b, null);
        }
        dragged = false;
        pressed = -1;
        return super.mouseReleased(mx, my, b);
    }

    /** Fires the gesture now, or keeps it (replacing any earlier one) until the
     *  pending reply has arrived. */
    private void queue(int slot, int button, String query) {
        // Only one gesture is kept; a newer one overwrites the older one.
        if (pending) {
            queuedSlot = slot;
            queuedButton = button;
            queuedQuery = query;
            return;
        }
        fire(slot, button, query);
    }

    private void fire(int slot, int button, String query) {
        // Checked at fire time because a queued gesture can outlive the state it was made in. 119
        // is exempt from the chips-in-hand check.
        if (!betting() || (slot != 119 && heldChips() <= 0L)) {
            return; // no longer betting, or nothing in hand to place
        }
        if (query == null) {
            // A gesture without a slot list goes through activate; one with a list is sent with
            // it.
            activate(slot, button, false);
        } else {
            send(slot, button, false, query);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The queue is cleared before firing, so if fire sets pending again the same gesture is
        // not fired twice.
        if (queuedSlot >= 0 && !pending) {
            int slot = queuedSlot;
            queuedSlot = -1;
            fire(slot, queuedButton, queuedQuery);
        }
        super.render(g, mx, my, pt);
    }

    /** Chip storage panel: the chip total right-aligned on the headline, then the
     *  storage cells. */
    protected final void bank(GuiGraphics g, float px, float py, long total,
                              List<Long> denoms, long page, long pages, boolean hover,
                              double mx, double my) {
        String head = count(total) + "\uac1c";
        // Right-aligned on the panel's right edge at px + 268, shrunk to fit 138 wide from at most
        // 23.5.
        ui.right(g, head, px + BANK_W, py + 2.25f, ui.fitSize(head, 138f, 23.5f, true), 0xFFEBC98A, true);
        cells(g, px, py, "\uce69 \ubcf4\uad00\ud568", BANK_HEAD + bankGap(), denoms, page, pages, hover, mx, my);
    }

    /** Headline over a four-column grid of chip cells, each ringed (highlighted on
     *  hover or while swept) with its picture and amount; a pager below when there
     *  is more than one page. */
    protected final void cells(GuiGraphics g, float px, float py, String headline, float head,
                               List<Long> denoms, long page, long pages, boolean hover,
                               double mx, double my) {
        ui.text(g, headline, px, py + 2.25f, 23.5f, 0xFFF8F5EF, true);
        float cy = py + head;
        // Ceiling division: 5 denominations give 2 rows, and 0 gives none.
        int rows = (denoms.size() + 3) / 4;
        for (int i = 0; i < denoms.size(); i++) {
            // Example: i = 5 lands in column 1 and row 1, at px + 68 and cy + 68.
            float cx = px + (i % 4) * PITCH;
            float cyi = cy + (i / 4) * PITCH;
            float hs = CELL;
            long denom = denoms.get(i);
            // Everything depends on hover; within it, the cell lights when the pointer is inside
            // it or when it is being swept.
            boolean over = hover && (mx >= cx && mx < cx + hs && my >= cyi && my < cyi + hs
                    || spreading(100 + i));
            int tint = over ? 0x8FDDC097 : 0x21FFFFFF;
            ringed(g, cx, cyi, hs, hs, 4f, tint, over);
            // An empty cell (amount 0 or less) draws only its ring, with no picture, label or
            // tooltip.
            if (denom > 0) {
                float is = 35f;
                cellPicture(g, i, cx + (hs - is) / 2f, cyi + 7f, is);
                String lab = CasinoAmounts.brief(denom);
                float fit = ui.fitSize(lab, hs - 12f, 18f, true);
                ui.right(g, lab, cx + hs - 6f, cyi + hs - 20f, fit, 0xFFF8F5EF, true);
                if (mx >= cx && mx < cx + hs && my >= cyi && my < cyi + hs) {
                    cellTip(i);
                }
            }
            // Enabled only with hover, and then if the cell holds chips or chips are in hand, so
            // an empty cell still takes a placement.
            hit(100 + i, cx, cyi, hs, hs, hover && (denom > 0 || heldChips() > 0L));
        }
        if (pages > 1) {
            // The pager sits 4 below the last row.
            float cpy = cy + rows * PITCH + 4f;
            // 116 and 117 step pages; page counts from zero but shows one higher, and each button
            // is disabled at its end or while pending.
            button(g, 116, px, cpy, 32f, 26f, "‹", 15.5f, false,
                    !pending && page > 0, mx, my);
            String ind = count(page + 1) + " / " + count(pages);
            ui.center(g, ind, px + BANK_W / 2f, cpy + 5f, ui.fitSize(ind, 188f, 15.5f, false), 0xA6EEE4D9, false);
            button(g, 117, px + BANK_W - 32f, cpy, 32f, 26f, "›", 15.5f, false,
                    !pending && page + 1 < pages, mx, my);
        }
    }

    /** The picture one bank cell draws - defaults to the casino chip. */
    protected void cellPicture(GuiGraphics g, int slot, float px, float py, float size) {
        casinoChip(g, px, py, size);
    }

    /** The picture of the chips in hand - boards override for their own pieces. */
    protected void heldPicture(GuiGraphics g, float px, float py, float size) {
        casinoChip(g, px, py, size);
    }

    /** Per-cell tooltip hook; default shows nothing. */
    protected void cellTip(int slot) {}

    /** Draws the chips in hand at the pointer, clamped to the given bounds. */
    protected final void heldChip(GuiGraphics g, double mx, double my,
                                  float left, float top, float right, float bottom) {
        long held = heldChips();
        if (held <= 0L) return;
        // Keeps the chip inside the given bounds; for example, a pointer at x 900 with right 800
        // draws at 800.
        float cx = (float) Math.max(left, Math.min(mx, right));
        float cy = (float) Math.max(top, Math.min(my, bottom));
        g.pose().pushPose();
        // Lifts the held chip to z 400 so it draws over whatever the screen drew beneath it.
        g.pose().translate(0, 0, 400);
        heldPicture(g, cx - 16f, cy - 16f, 32f);
        String stack = CasinoAmounts.brief(held);
        float fit = ui.fitSize(stack, 100f, 16.5f, true);
        ui.right(g, stack, cx + 21f, cy + 15f, fit, 0xFFFFFFFF, true);
        g.pose().popPose();
    }
}
