package local.irochionline.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** The ditto look's decoration, which comes with no pack images of its own. */
final class ThemeDeco {
    private static final int BODY = 0xFFC9AEEF, SHADE = 0xFFAE92DC, EYE = 0xFF2B2238, SHINE = 0x66FFFFFF;
    /** Size of the character the frame carries; it stands in a box this wide and 0.8 of it high. */
    private static final float SIZE = 96f;

    private ThemeDeco() {
    }

    private static boolean on() {
        return Theme.DITTO_ART.equals(Theme.art());
    }

    /** The ditto look's sky over the frame: a lavender wash fading downward and two soft clouds near the top. */
    static void sky(GuiGraphics g, float x, float y, float w, float h, float r) {
        if (!on()) return;
        try (Theme.Direct direct = Theme.direct()) {
            GoUi.roundGradient(g, x, y, w, h, r, 0x38E6DAFF, 0x00E6DAFF);
            cloud(g, x + w * .6f, y + 30f, 132f, 0x26FFFFFF);
            cloud(g, x + w * .8f, y + 58f, 88f, 0x1CFFFFFF);
        }
    }

    /**
     * The character over the page: perched on the allowed box's top edge when the page gives one, else at
     * the frame's lower right or upper right corner, whichever keeps clear of every blocker outside the
     * allowed box; nowhere when none does. Blockers and the allowed box are screen boxes.
     */
    static void layer(GuiGraphics g, float x, float y, float w, float h, float r, List<float[]> blockers, float[] decoAllow) {
        if (!on()) return;
        List<float[]> seats = new ArrayList<>();
        if (decoAllow != null) {
            float[] a = local(g, decoAllow);
            seats.add(new float[]{a[2] - SIZE - 24f, a[1] - SIZE * .8f + 12f});
        }
        seats.add(new float[]{x + w - SIZE - r, y + h - SIZE * .8f - 16f});
        seats.add(new float[]{x + w - SIZE - r, y + 100f});
        for (float[] seat : seats) {
            if (!clear(GoUi.screenBox(g, seat[0], seat[1], SIZE, SIZE * .8f), blockers, decoAllow)) continue;
            float bob = Springs.motion() ? (float) Math.sin(System.nanoTime() / 6.0e8) * 2f : 0f;
            try (Theme.Direct direct = Theme.direct()) {
                ditto(g, seat[0], seat[1] + bob, SIZE);
            }
            return;
        }
    }

    /** The home hero card's character, standing at its lower right. */
    static void hero(GuiGraphics g, float x, float y, float w, float h, float r) {
        if (!on()) return;
        float size = Math.min(120f, h * .4f);
        try (Theme.Direct direct = Theme.direct()) {
            GoUi.roundRaw(g, x + w - size - r - 8f, y + h - r - size * .12f, size + 16f, size * .16f, size * .08f, 0x22000000);
            ditto(g, x + w - size - r, y + h - r - size * .8f, size);
        }
    }

    /**
     * The ditto card's preview with its character, or {@code false} when there is no art for it,
     * so the caller paints its own tile.
     */
    static boolean thumb(GuiGraphics g, float x, float y, float w, float h, float r) {
        if (w <= 0f || h <= 0f) return false;
        float size = Math.min(w * .5f, h * .7f / .8f);
        try (Theme.Direct direct = Theme.direct()) {
            GoUi.roundGradient(g, x, y, w, h, r, 0xFFE6DAFF, 0xFFB9A3EA);
            cloud(g, x + w * .12f, y + h * .14f, w * .3f, 0x40FFFFFF);
            ditto(g, x + w - size - w * .08f, y + h - size * .8f - h * .08f, size);
        }
        return true;
    }

    /** Ditto in a box s wide and 0.8 s high at (x, y): a soft blob with two bumps, dot eyes and a thin smile. */
    private static void ditto(GuiGraphics g, float x, float y, float s) {
        GoUi.roundRaw(g, x + s * .12f, y + s * .06f, s * .36f, s * .3f, s * .15f, BODY);
        GoUi.roundRaw(g, x + s * .52f, y + s * .1f, s * .36f, s * .26f, s * .13f, BODY);
        GoUi.roundRaw(g, x, y + s * .2f, s, s * .6f, s * .28f, BODY);
        GoUi.roundRaw(g, x + s * .08f, y + s * .62f, s * .84f, s * .14f, s * .07f, SHADE);
        GoUi.roundRaw(g, x + s * .16f, y + s * .26f, s * .14f, s * .06f, s * .03f, SHINE);
        GoUi.roundRaw(g, x + s * .34f, y + s * .38f, s * .05f, s * .05f, s * .025f, EYE);
        GoUi.roundRaw(g, x + s * .6f, y + s * .38f, s * .05f, s * .05f, s * .025f, EYE);
        GoUi.line(g, x + s * .4f, y + s * .52f, x + s * .5f, y + s * .555f, s * .018f, EYE);
        GoUi.line(g, x + s * .5f, y + s * .555f, x + s * .6f, y + s * .52f, s * .018f, EYE);
    }

    /** A cloud of three puffs, size wide. */
    private static void cloud(GuiGraphics g, float x, float y, float size, int color) {
        GoUi.roundRaw(g, x, y + size * .2f, size, size * .22f, size * .11f, color);
        GoUi.roundRaw(g, x + size * .2f, y, size * .36f, size * .3f, size * .15f, color);
        GoUi.roundRaw(g, x + size * .5f, y + size * .08f, size * .3f, size * .22f, size * .11f, color);
    }

    /** Whether the screen box meets no blocker, leaving out those that lie inside the allowed box. */
    private static boolean clear(float[] box, List<float[]> blockers, float[] allow) {
        if (blockers == null) return true;
        for (float[] b : blockers) {
            boolean allowed = allow != null && b[0] >= allow[0] && b[1] >= allow[1] && b[2] <= allow[2] && b[3] <= allow[3];
            if (!allowed && b[0] < box[2] && box[0] < b[2] && b[1] < box[3] && box[1] < b[3]) return false;
        }
        return true;
    }

    /** A screen box {x0, y0, x1, y1} back in the current pose's units. */
    private static float[] local(GuiGraphics g, float[] box) {
        Matrix4f back = new Matrix4f(g.pose().last().pose()).invert();
        Vector3f a = back.transformPosition(box[0], box[1], 0f, new Vector3f());
        Vector3f b = back.transformPosition(box[2], box[3], 0f, new Vector3f());
        return new float[]{Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y)};
    }
}
