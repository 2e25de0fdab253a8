/*
 * Lays out the 테마 tab and turns clicks into theme previews. body draws a row of basic colour tiles
 * ending in a colour-wheel tile, then a five-column grid of design pack cards whose last slot is
 * the photo card. Each tile and card registers a hit id with the screen, and content decodes that
 * id back into an action: preview a look, hand over to the colour sheet, or pick a photo. The
 * field mine keeps the player's photo look between clicks and between openings of the sheet, so
 * the photo card can show it and preview it again.
 */
package local.irochionline.screen;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/**
 * 테마 탭's sheet: basic colour tiles, the colour wheel, design theme cards and the
 * player's own photo. A selection is previewed immediately.
 */
final class ThemeSheet extends MenuSheet {
    // Hit ids; basic tiles and packs count down from their base id.
    static final int HIT_WHEEL = -123;
    /**
     * Basic tile i gets HIT_TILE - i, for example tile 2 is -132, and content recovers the index
     * as HIT_TILE - id. content tests HIT_MINE first, so -140 always means the photo card.
     */
    static final int HIT_TILE = -130;
    static final int HIT_MINE = -140;
    /**
     * Pack i gets HIT_PACK - i, for example pack 0 is -141 and pack 3 is -144.
     */
    static final int HIT_PACK = -141;

    private static final float TILE = 66, GAP = 15, TILE_R = 16.5f, BORDER =
            2.25f, RING_W = 1;
    private static final int RING = 0x45FFFFFF;

    // Design themes: 16:9 cards with the art cropped to cover.
    private static final float CARD_W = 147, CARD_H = 82.5f;

    /**
     * Card index i goes to column i % COLUMNS and row i / COLUMNS, so i = 7 lands in column 2 of
     * row 1.
     */
    private static final int COLUMNS = 5;

    /** The full hue range, so one swatch reads as "color" at a glance. */
    private static final int[] WHEEL = {
        0xFF6B6B, 0xFFD86B, 0x7EE08A, 0x6BD8E0, 0x6B8CFF, 0xD66BFF, 0xFF6B6B
    };

    /**
     * The sheet the wheel tile opens in place of this one.
     */
    private final ColorSheet colors;

    /** 내가 고른 사진: the player's own photo look, kept so it can be previewed again without re-picking. */
    private Theme.Look mine;

    ThemeSheet(ColorSheet colors) {
        super("테마", -120, -121, -122, 867f, 604.5f, 0.75f, -15);
        this.colors = colors;
    }

    @Override
    void reset() {
        // Resetting previews the first basic look.
        Theme.preview(Theme.BASIC.getFirst());
    }

    @Override
    void content(int id) {
        if (id == HIT_WHEEL) {
            // The wheel swaps sheets: this one hides before the colour sheet shows.
            hide();
            colors.show();
        } else if (id == HIT_MINE) {
            var look = Theme.look();
            // A remembered photo that is not the current look is previewed again. With no photo
            // yet, or with that photo already showing, a click opens the picker instead, so
            // clicking the active photo card picks a new picture.
            if (mine != null && !mine.equals(look)) Theme.preview(mine);
            else ThemeArt.pick(picked -> {
                // ThemeArt.pick runs this on the client thread. mine is updated even if the sheet
                // has closed, but the look is previewed only while the sheet is open.
                mine = picked;
                if (isOpen()) Theme.preview(picked);
            });
        } else if (HIT_TILE - id >= 0 && HIT_TILE - id < Theme.BASIC.size()) {
            Theme.preview(Theme.BASIC.get(HIT_TILE - id));
        } else if (HIT_PACK - id >= 0 && HIT_PACK - id < Theme.PACKS.size()) {
            Theme.preview(Theme.PACKS.get(HIT_PACK - id));
        }
    }

    @Override
    void show() {
        var look = Theme.look();
        // A saved photo look fills the photo card.
        if (look.photo()) mine = look;

        super.show();
    }

    @Override
    void body(TabbedScreen sc, GuiGraphics g, float x, float y, double mx, double my) {
        // Only a saved preset marks a tile; a custom look marks the wheel.
        var active = Theme.preset();
        float ix = x + 36;

        sc.refText(g, "기본 테마", ix, y + 90, 300, 17, 0xA6EEE4D9, true);
        for (int i = 0; i < Theme.BASIC.size(); i++)
            tile(sc, g, Theme.BASIC.get(i), HIT_TILE - i, ix + i * (TILE + GAP), y + 90 + 27, active);
        // The wheel takes the next slot after the last basic tile, on the same row.
        wheelTile(sc, g, ix + Theme.BASIC.size() * (TILE + GAP), y + 90 + 27, active == null);

        sc.refText(g, "디자인 테마", ix, y + 216, 300, 17, 0xA6EEE4D9, true);
        // The loop runs PACKS.size() + 1 times, and the extra index is the photo card. With 4
        // packs it sits at column 4 of row 0; with 5 packs it wraps to column 0 of row 1.
        for (int i = 0; i <= Theme.PACKS.size(); i++) {
            float tx = ix + (i % COLUMNS) * (CARD_W + GAP), ty = y + 243 + (i / COLUMNS) * (CARD_H + GAP);
            if (i < Theme.PACKS.size()) card(sc, g, Theme.PACKS.get(i), HIT_PACK - i, tx, ty, active);
            else mineCard(sc, g, tx, ty, active);
        }
    }

    private static void tile(
            TabbedScreen sc,
            GuiGraphics g,
            Theme.Look look,
            int id,
            float x,
            float y,
            Theme.Look selected) {
        try (var ignored = Theme.direct()) {
            swatch(g, x, y, TILE, TILE_R, look.a(), look.b());
            GoUi.ringRaw(g, x, y, TILE, TILE, TILE_R, RING_W, RING);
            if (look.equals(selected)) mark(sc, g, x, y, TILE, TILE);
        }
        // The hit is registered after the drawing scope closes, and its id is what content later
        // receives.
        sc.hit(id, x, y, TILE, TILE, true);
    }

    private static void card(
            TabbedScreen sc,
            GuiGraphics g,
            Theme.Look look,
            int id,
            float x,
            float y,
            Theme.Look selected) {
        try (var ignored = Theme.direct()) {
            var r = TILE_R;
            // thumb returns false when the pack has no loaded art. The fallback gradient then runs
            // from a to b, or to a mixed 8% toward black when b is negative.
            if (!ThemeArt.thumb(g, look.art(), x, y, CARD_W, CARD_H, r, true))
                GoUi.roundGradient(
                        g, x, y, CARD_W, CARD_H, r,
                        0xFF000000 | look.a(),
                        0xFF000000 | (look.b() < 0 ? Theme.mix(look.a(), 0, 0.08f) : look.b()), 140);

            GoUi.ringRaw(g, x, y, CARD_W, CARD_H, r, RING_W, RING);
            if (look.equals(selected)) mark(sc, g, x, y, CARD_W, CARD_H);
        }
        sc.hit(id, x, y, CARD_W, CARD_H, true);
    }

    /** 사진 직접 선택 — 마지막 카드 슬롯. */
    private void mineCard(TabbedScreen sc, GuiGraphics g, float x, float y, Theme.Look look) {
        var r = TILE_R;
        boolean drew;
        try (var ignored = Theme.direct()) {
            // drew stays false when there is no photo yet or its texture is not ready, and the
            // plain fill is drawn instead.
            drew = mine != null && ThemeArt.thumb(g, mine.art(), x, y, CARD_W, CARD_H, r, true);
            if (!drew) GoUi.roundRaw(g, x, y, CARD_W, CARD_H, r, Theme.fill);

            GoUi.ringRaw(g, x, y, CARD_W, CARD_H, r, RING_W, RING);
            // The look passed in is the active preset, not mine, so the card is marked only when
            // the saved selection is a photo.
            if (look != null && look.photo()) mark(sc, g, x, y, CARD_W, CARD_H);
        }
        // Empty slot: a plus above a label.
        if (!drew) {
            // The plus and label appear only on an empty card, so they never sit over a photo.
            sc.ui.center(g, "+", x + CARD_W / 2f, y + 18, 25.5f, 0xFFF8F5EF, false);
            sc.ui.center(g, "내 사진", x + CARD_W / 2f, y + 48, 14.25f, 0xFFF8F5EF, true);
        }

        sc.hit(HIT_MINE, x, y, CARD_W, CARD_H, true);
    }

    private static void wheelTile(TabbedScreen sc, GuiGraphics g, float x, float y, boolean selected) {
        try (var ignored = Theme.direct()) {
            GoUi.roundRaw(g, x, y, TILE, TILE, TILE_R, Theme.fill);
            GoUi.ringRaw(g, x, y, TILE, TILE, TILE_R, RING_W, RING);
            wheel(g, x + TILE / 2f, y + TILE / 2f, TILE_R);
            // A small white dot in the wheel's centre; -1 is the colour 0xFFFFFFFF.
            GoUi.roundRaw(g, x + TILE / 2f - 5, y + TILE / 2f - 5, 10, 10, 5, -1);
            if (selected) mark(sc, g, x, y, TILE, TILE);
        }
        sc.hit(HIT_WHEEL, x, y, TILE, TILE, true);
    }

    /** Selection ring + check badge, shared by colour tiles and design cards. */
    private static void mark(TabbedScreen sc, GuiGraphics g, float x, float y, float w, float h) {
        // The selection ring sits 6 units outside the item on every side.
        GoUi.ringRaw(g, x - 6, y - 6, w + 12, h + 12, 22.5f, 3, Theme.accent);

        // Check badge on the top-right corner.
        var size = 25.5f;
        // The badge's right edge is at x + w + 12 - BORDER, so it overhangs the item by 9.75 units
        // to the right and above.
        var bx = x + w - BORDER + 12 - size;
        var by = y + BORDER - 12;
        GoUi.roundRaw(g, bx, by, size, size, size / 2, -1);
        // The accent disc is inset by BORDER, which leaves a white rim of that width.
        GoUi.roundRaw(
                g, bx + BORDER, by + BORDER, size - BORDER * 2, size - BORDER * 2, (size - BORDER * 2) / 2, Theme.accent);
        sc.refIcon(g, "check", bx + 6.25f, by + 6.25f, 13, -1);
    }

    /**
     * A round swatch: flat {@code from} when {@code gradient} is negative, otherwise
     * a gradient from {@code from} to {@code gradient}.
     */
    static void swatch(
            GuiGraphics g, float x, float y, float size, float radius, int from, int gradient) {
        try (var ignored = Theme.direct()) {
            if (gradient < 0) {
                GoUi.roundRaw(g, x, y, size, size, radius, 0xFF000000 | from);
            } else {
                GoUi.roundGradient(g, x, y, size, size, radius,
                        0xFF000000 | from, 0xFF000000 | gradient, 140);
            }
        }
    }

    /** A colour wheel disc in 72 segments, with a one-pixel faded edge. */
    private static void wheel(GuiGraphics g, float cx, float cy, float r) {
        var buf = g.bufferSource().getBuffer(RenderType.gui());
        var m = g.pose().last().pose();
        var aa = GoUi.onePixel(g);
        // r0 and r1 straddle the radius by half a pixel each, and the fade is drawn between them.
        float r0 = r - aa / 2, r1 = r + aa / 2;
        int n = 72;

        // Each segment is two quads. The first is a wedge from the centre, whose first two
        // vertices coincide, out to r0. The second is a band from r0 to r1 whose outer colours
        // drop alpha to zero (c & 0xFFFFFF).
        for (int i = 0; i < n; i++) {
            float p0 = (float) i / n, p1 = (float) (i + 1) / n;
            var c0 = 0xFF000000 | wheelColor(p0);
            var c1 = 0xFF000000 | wheelColor(p1);
            double a0 = p0 * 2 * Math.PI, a1 = p1 * 2 * Math.PI;
            // (sin, -cos) puts angle 0 at the top and turns clockwise on screen, where y grows
            // downward.
            float sx0 = (float) Math.sin(a0), sy0 = -(float) Math.cos(a0);
            float sx1 = (float) Math.sin(a1), sy1 = -(float) Math.cos(a1);

            buf.addVertex(m, cx, cy, 0).setColor(c0);
            buf.addVertex(m, cx, cy, 0).setColor(c1);
            buf.addVertex(m, cx + sx1 * r0, cy + sy1 * r0, 0).setColor(c1);
            buf.addVertex(m, cx + sx0 * r0, cy + sy0 * r0, 0).setColor(c0);

            buf.addVertex(m, cx + sx0 * r0, cy + sy0 * r0, 0).setColor(c0);
            buf.addVertex(m, cx + sx1 * r0, cy + sy1 * r0, 0).setColor(c1);
            buf.addVertex(m, cx + sx1 * r1, cy + sy1 * r1, 0).setColor(c1 & 0xFFFFFF);
            buf.addVertex(m, cx + sx0 * r1, cy + sy0 * r1, 0).setColor(c0 & 0xFFFFFF);
        }
    }

    private static int wheelColor(float p) {
        float s = p * (WHEEL.length - 1);
        // p in [0, 1] spans the 6 gaps between the 7 stops. For example p = 0.5 gives s = 3 and
        // the pure fourth stop. Clamping i to 5 makes p = 1 blend fully into the last stop, which
        // equals the first, so the ring closes without a seam.
        int i = Math.min(WHEEL.length - 2, (int) s);
        return Theme.mix(WHEEL[i], WHEEL[i + 1], s - i);
    }
}
