/*
 * Paints pixel-art panels, keys, selection frames and hover tints so that edges fall on whole
 * device pixels whatever the current pose scale is. unit() finds how many GUI units one device
 * pixel covers, and every shape snaps its box to that grid before drawing. stepped() gives
 * rectangles corners cut in two one-pixel steps, and rect() skips empty or negative sizes. The
 * public painters layer these fills from back to front through GoUi.rectRaw.
 */
package local.irochionline.screen;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;

// Stepped pixel-art panel/key/highlight primitives for the PC screen, painted
// through GoUi.
final class PcSkin {
	static final int OUTLINE = -10987416;
	static final int SHADE = -3094344;
	static final int CREAM = -462632;
	static final int KEY_LINE = -9408384;
	static final int KEY_TOP = -460552;
	static final int KEY_MID = -2565928;
	static final int KEY_LOW = -4671304;
	static final int KEY_SHADOW = -1504159640;
	static final int PICK_TOP = -3606336;
	static final int PICK_LOW = -7812992;
	static final int PICK_FILL = -1936723825;
	static final int INK = -13092792;
	static final int MUTED = -9408384;
	static final int MARK = 1720709263;
	static final int FOCUS = -213414;

	private PcSkin() {}

	private static float unit(GuiGraphics g) {
		Matrix4f p = g.pose().last().pose();
		// The length of the transformed x axis gives the horizontal scale. For example, scale 2
		// gives unit 0.5, and a zero scale falls back to 1.
		float s = (float) Math.hypot(p.m00(), p.m01());
		return s > 0f ? 1f / s : 1f;
	}

	private static float snap(float v, float unit) {
		// For example, v 3.3 with unit 0.5 gives round(6.6) = 7, which becomes 3.5.
		return Math.round(v / unit) * unit;
	}

	private static float line(float size, float unit) {
		// Borders are two pixels thick on boxes at least 16 pixels tall, else one. At unit 0.5 an
		// 8-unit box gets 1.0.
		return size >= 16f * unit ? 2f * unit : unit;
	}

	private static void stepped(GuiGraphics g, float x, float y, float w, float h, float u, int c) {
		// Five bands: rows inset by two pixels and one pixel at top and bottom, and the full-width
		// body between them. A box under four pixels tall has no body.
		rect(g, x + 2f * u, y, w - 4f * u, u, c);
		rect(g, x + u, y + u, w - 2f * u, u, c);
		rect(g, x, y + 2f * u, w, h - 4f * u, c);
		rect(g, x + u, y + h - 2f * u, w - 2f * u, u, c);
		rect(g, x + 2f * u, y + h - u, w - 4f * u, u, c);
	}

	private static void rect(GuiGraphics g, float x, float y, float w, float h, int c) {
		// This guard lets the painters shrink boxes below their corner size without drawing
		// negative rectangles.
		if (w > 0f && h > 0f) {
			GoUi.rectRaw(g, x, y, w, h, c);
		}
	}

	static void panel(GuiGraphics g, float x, float y, float w, float h, boolean focused) {
		float u = unit(g);
		x = snap(x, u);
		y = snap(y, u);
		w = snap(w, u);
		h = snap(h, u);
		float t = line(h, u);
		// The shadow is shifted one pixel right and one border thickness down, and drawn first so
		// the outline covers all but its offset edge.
		stepped(g, x + u, y + t, w - u, h, u, 0x50585868);
		stepped(g, x, y, w, h, u, OUTLINE);
		// The inner ring is inset by one border thickness, and focus swaps its color.
		stepped(g, x + t, y + t, w - 2f * t, h - 2f * t, u, focused ? FOCUS : SHADE);
		rect(g, x + 2f * t, y + 2f * t, w - 4f * t, h - 4f * t, CREAM);
	}

	static void key(GuiGraphics g, float x, float y, float w, float h, boolean active, boolean known) {
		float u = unit(g);
		x = snap(x, u);
		y = snap(y, u);
		w = snap(w, u);
		h = snap(h, u);
		float t = line(h, u);
		stepped(g, x, y, w, h, u, KEY_LINE);
		x += t;
		y += t;
		w -= 2f * t;
		h -= 2f * t;
		// The key face splits at 42% of its inner height, snapped: an upper fill, a divider band
		// one border thick, then the lower fill.
		float half = snap(h * 0.42f, u);
		int top = active ? PICK_TOP : KEY_TOP;
		// active overrides known when choosing the lower color.
		int low = active ? PICK_LOW : known ? KEY_MID : KEY_LOW;
		rect(g, x + u, y, w - 2f * u, u, top);
		rect(g, x, y + u, w, half - u, top);
		rect(g, x, y + half, w, t, active ? PICK_FILL : KEY_MID);
		rect(g, x, y + half + t, w, h - half - t - u, low);
		rect(g, x + u, y + h - u, w - 2f * u, u, low);
	}

	static void chosen(GuiGraphics g, float x, float y, float w, float h) {
		float u = unit(g);
		x = snap(x, u);
		y = snap(y, u);
		w = snap(w, u);
		h = snap(h, u);
		rect(g, x, y, w, h, PICK_FILL);
		// One-pixel frame. The side strips skip the top and bottom pixel so the corners are not
		// painted twice.
		rect(g, x, y, w, u, KEY_LINE);
		rect(g, x, y + h - u, w, u, KEY_LINE);
		rect(g, x, y + u, u, h - 2f * u, KEY_LINE);
		rect(g, x + w - u, y + u, u, h - 2f * u, KEY_LINE);
	}

	static void hover(GuiGraphics g, float x, float y, float w, float h, float alpha) {
		// Pale tint whose alpha follows `alpha`, clamped to 0..1.
		float u = unit(g);
		// The clamped alpha is scaled to 0..255 and shifted into the top byte. For example, alpha
		// 0.5 gives round(127.5) = 128.
		rect(g, snap(x, u), snap(y, u), snap(w, u), snap(h, u),
				Math.round(255f * Math.max(0f, Math.min(1f, alpha))) << 24 | 0x00D0C8B8);
	}
}
