/*
 * The frame both shops share, in their 1200 × 680 layout space: a left column (a profile card,
 * section labels and the back button at FOOT), a middle band (a title with the search field, up
 * to twelve product cards in rows of four, the message and the pager at its foot) and a side
 * panel on the right whose content runs from RIGHT_TOP to RIGHT_BOTTOM. Cards and pager buttons
 * register hits on the screen; the search field is hit-tested by the screen through inSearch.
 */
package local.irochionline.screen;

import net.minecraft.client.gui.GuiGraphics;

public final class ShopFrame {
    private static final float TOP = 88, BOTTOM = 660, ROW = 28.285713f;
    private static final float MID_X = 180, MID_W = 736, CARD_W = 175, CARD_H = 146, GAP = 12;
    private static final float SEARCH_X = 632, SEARCH_W = 280, PAGER_W = 136;
    private static final float SIDE_X = 940, SIDE_W = 260;
    static final float SEARCH_Y = TOP;
    /** The middle band: the title and search row as its head, the cards as its body. */
    static final Band BAND = new Band(TOP, ROW, Band.HEAD_GAP, BOTTOM);
    /** Top of the left column's back button, which ends at the frame's bottom. */
    static final float FOOT = BOTTOM - ROW;
    /** Content of the side panel, below its header and 20 above its bottom edge. */
    static final float RIGHT_TOP = TOP + 78, RIGHT_BOTTOM = BOTTOM - 20;

    /** Draws an icon of size × size at x, y. */
    interface Icon {
        void draw(float x, float y, float size);
    }

    private ShopFrame() {
    }

    /** The shop's card at the top of the left column; returns where the next label goes. */
    static float profile(GoScreen screen, GuiGraphics g, String title, Icon icon) {
        float h = 64;
        GoScreen.panel(g, 0, TOP, 160, h, 12, false);
        icon.draw(14, TOP + 14, 36);
        screen.ui.text(g, screen.ui.fit(title, 86, 15.5f, true), 62, TOP + (h - 15.5f) / 2, 15.5f,
                0xFFF8F5EF, true);
        return TOP + h + 22;
    }

    /** A section label of the left column at y; returns the top of what follows it. */
    static float label(GoScreen screen, GuiGraphics g, String text, float y) {
        screen.ui.text(g, screen.ui.fit(text, 160, 14, true), 0, y, 14, 0xA6EEE4D9, true);
        return y + 24;
    }

    /** The middle band's head: the title on the left and the search field on the right. */
    static void head(GoScreen screen, GuiGraphics g, String title, UiTextField search, String hint) {
        screen.ui.text(g, screen.ui.fit(title, SEARCH_X - MID_X - 20, 20.5f, true), MID_X, BAND.headY(20.5f),
                20.5f, 0xFFF8F5EF, true);
        // Text sits 16 in from each side of the field, as the screens' search.position expects.
        screen.input(g, search, hint, SEARCH_X, SEARCH_Y, SEARCH_W, ROW, SEARCH_X + 16, SEARCH_W - 32, 15.5f);
    }

    /** Whether a layout point lies on the search field. */
    static boolean inSearch(double x, double y) {
        return RefKit.over(x, y, SEARCH_X, SEARCH_Y, SEARCH_W, ROW);
    }

    /** Left edge of card index, four to a row. */
    static float cardX(int index) {
        return MID_X + index % 4 * (CARD_W + GAP);
    }

    /** Top edge of card index, under the band's head. */
    static float cardY(int index) {
        return BAND.body() + index / 4 * (CARD_H + GAP);
    }

    /**
     * The face of card index with its hit under slot: ringed bright when selected, lit while an
     * enabled card is hovered.
     */
    static void card(GoScreen screen, GuiGraphics g, int slot, int index, boolean selected, boolean enabled,
            double mx, double my) {
        float x = cardX(index), y = cardY(index);
        boolean hot = enabled && RefKit.over(mx, my, x, y, CARD_W, CARD_H);
        GoScreen.ringed(g, x, y, CARD_W, CARD_H, 12, selected ? 0x8FDDC097 : hot ? 0x40FFFFFF : 0x21FFFFFF,
                selected || hot);
        screen.hit(slot, x, y, CARD_W, CARD_H, 12, enabled);
    }

    /** A note centred where the three rows of cards would be. */
    static void empty(GoScreen screen, GuiGraphics g, String text) {
        screen.ui.center(g, text, MID_X + MID_W / 2, BAND.body() + (CARD_H * 3 + GAP * 2) / 2 - 8, 15.5f,
                0xA6EEE4D9, false);
    }

    /** The server's message at the left of the band's foot, beside the pager; blank draws nothing. */
    static void message(GoScreen screen, GuiGraphics g, String text) {
        if (text == null || text.isBlank()) return;
        screen.ui.text(g, screen.ui.fit(text, MID_W - PAGER_W - 20, 15.5f, false), MID_X,
                BAND.foot(ROW) + (ROW - 15.5f) / 2, 15.5f, 0xFFF8F5EF, false);
    }

    /** The side panel with its title, an optional tag on the right and a rule under them. */
    static void side(GoScreen screen, GuiGraphics g, String title, String sub) {
        GoScreen.panel(g, SIDE_X, TOP, SIDE_W, BOTTOM - TOP, 16, false);
        float left = SIDE_X + 20, right = SIDE_X + SIDE_W - 20;
        screen.ui.text(g, title, left, TOP + 20, 20.5f, 0xFFF8F5EF, true);
        if (!sub.isEmpty()) screen.ui.right(g, sub, right, TOP + 24, 14, 0xFFEBC98A, true);
        GoScreen.line(g, left, TOP + 58, right - left, 1, 0x12FFFFFF);
    }

    /**
     * Previous and next buttons (ids previous and next) around "page / pages", shown from one,
     * right-aligned at the band's foot.
     */
    static void pager(GoScreen screen, GuiGraphics g, int previous, int next, int page, int pages,
            boolean back, boolean forward, double mx, double my) {
        float y = BAND.foot(ROW), right = MID_X + MID_W, left = right - PAGER_W;
        screen.button(g, previous, left, y, 32, ROW, "‹", 15.5f, false, back, mx, my);
        screen.ui.center(g, (page + 1) + " / " + pages, left + PAGER_W / 2, y + (ROW - 15.5f) / 2, 15.5f,
                0xA6EEE4D9, false);
        screen.button(g, next, right - 32, y, 32, ROW, "›", 15.5f, false, forward, mx, my);
    }
}
