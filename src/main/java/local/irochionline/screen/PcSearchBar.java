/*
 * Draws one row of search controls in reference units: a text field, a generation dropdown, a type
 * dropdown and a 자세히 button. It turns picks and typing into a query string for its host. place()
 * must run before drawing or input. It sets scale, origin and row height from the host's span,
 * calls init, and creates the field on first use. draw lays the controls out from the right edge,
 * giving the rest of the row to the input, and activate maps hit ids back to the region/type
 * state. Each real change fires `changed`. Mouse and key handlers decide whether the field, an
 * open dropdown list or the host gets each event, using the dropOpen state inherited from
 * GoScreen.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.List;

import local.irochionline.DexFilters;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;

import org.lwjgl.glfw.GLFW;

// The PC screen's top bar, laid out on 1020x600 reference metrics - a single
// 46px row of controls:
// 이름으로 검색 input | 세대 dropdown | 타입 dropdown | 자세히 button. text() is
// the typed name, query() adds the structured DexFilters tokens
// (generation:/type:), and the 자세히 button runs a callback.
public final class PcSearchBar extends GoScreen {
	// Reference sizes on the 1020px-wide frame.
	static final float H = 46f;
	static final float GAP = 10f;
	static final float DROP_W = 132f;
	static final float MORE_W = 96f;
	static final float MIN_INPUT = 210f;
	static final float TEXT = 16f;

	// HitMap ids. Regions live at REGION_BASE+n (0 = 전체, 1..9 = generations)
	// and types at TYPE_BASE+i.
	private static final int REGION_BASE = 0;
	/**
	 * Type ids start at 100, above the region ids 0..9, so the `id >= TYPE_BASE` test in activate
	 * separates them. Id 100 is 전체, and 101 onward follow DexFilters.TYPES in order.
	 */
	private static final int TYPE_BASE = 100;
	/**
	 * Being negative, this id can never fall into either range, and activate tests it first.
	 */
	private static final int MORE = -300;

	private static final String HINT = "이름으로 검색";

	// `changed` runs whenever the filter changes; `more` runs when 자세히 is
	// picked.
	private final Runnable changed;
	private final Runnable more;

	private UiTextField field;
	private int region; // 0 전체, else generation 1..9
	private String type = ""; // "" = all, else a DexFilters type id
	private boolean moreOn;

	// Set when the field is focused from a key, so that key's char event is
	// swallowed instead of typed.
	private boolean skipChar;
	/**
	 * left and top are the bar's screen origin in GUI pixels. scale converts reference units to
	 * GUI pixels, and rowH is the row height in reference units.
	 */
	private float left;
	private float top;
	private float scale = 1f;
	private float rowH = H;
	/**
	 * Depth used for the cursor sprite so it lands above everything the bar drew.
	 */
	private static final float CURSOR_Z = 600f;
	/**
	 * Last real mouse x, cached by underMouseX for renderOver.
	 */
	private int mouseX;

	public PcSearchBar(Runnable changed, Runnable more) {
		// The superclass gets a throwaway one-row chest menu built on the local player's
		// inventory, so a client player must exist. The 400x46 size is replaced on the first
		// place().
		super(ChestMenu.oneRow(0, Minecraft.getInstance().player.getInventory()),
				Minecraft.getInstance().player.getInventory(), Component.empty(), 400, 46);
		this.changed = changed;
		this.more = more;
	}

	// Fit the reference row into the given span: reference units x scale +
	// offset, with the row sitting just above panelBottom.
	public void place(Minecraft mc, int guiW, int guiH, float left, float right, float panelBottom) {
		// The scale is the smaller of the screen fit to 1020x600 and the span over 600, and never
		// less than 0.05. For example, a 1020x600 GUI with a 300px span gives min(1, 0.5) = 0.5.
		this.scale = Math.max(0.05f, Math.min(Math.min(guiW / 1020f, guiH / 600f), (right - left) / 600f));
		// The row shrinks to fit above panelBottom but stays between 24 and 46 units. For example,
		// panelBottom 20 at scale 0.5 gives 19/0.5 = 38.
		this.rowH = Math.max(24f, Math.min(H, (panelBottom - 1f) / scale));
		// The span in reference units, so a 300px span at scale 0.5 gives imageWidth 600.
		this.imageWidth = Math.round((right - left) / scale);
		this.imageHeight = Math.round(rowH);
		this.left = left;
		// Continuing the example, 20 - 38*0.5 = 1, and top never goes above 1.
		this.top = Math.max(1f, panelBottom - rowH * scale);
		// init runs before the field is built because it supplies the font the field needs.
		init(mc, guiW, guiH);
		// The field is made once and kept across later place() calls, so typed text survives
		// relayout. Every edit fires `changed`.
		if (field == null) {
			field = new UiTextField(font, HINT, 20, false);
			field.setResponder(s -> changed.run());
		}
	}

	@Override
	protected Skin skin() {
		return Skin.PC;
	}

	@Override
	public float layoutScale() {
		return scale;
	}

	@Override
	public float originX() {
		return left;
	}

	@Override
	public float originY() {
		return top;
	}

	@Override
	protected void drawBackdrop(GuiGraphics g, float pt) {
		// The bar draws no backdrop of its own.
	}

	@Override
	protected boolean tooltipFor(int id) {
		return false;
	}

	// The typed search text, trimmed; empty when the field is unused or blank.
	public String text() {
		return field == null ? "" : field.getValue().strip();
	}

	// The full filter request: typed text plus a structured token per set
	// dropdown, space-joined.
	public String query() {
		// Tokens follow the text, separated by single spaces. For example, "pika" with region 1
		// and type "fire" gives "pika generation:1 type:fire", and with no text it gives
		// "generation:1 type:fire".
		StringBuilder s = new StringBuilder(text());
		if (region > 0) {
			s.append(s.isEmpty() ? "" : " ").append("generation:").append(region);
		}
		if (!type.isEmpty()) {
			s.append(s.isEmpty() ? "" : " ").append("type:").append(type);
		}
		return s.toString();
	}

	// Anything filtering the box.
	public boolean filtering() {
		return !text().isEmpty() || region > 0 || !type.isEmpty();
	}

	// Marks the 자세히 button as active.
	public void moreOn(boolean on) {
		moreOn = on;
	}

	public boolean typing() {
		return field != null && field.isFocused();
	}

	public void focusFromKey() {
		if (field != null) {
			field.setFocused(true);
			skipChar = true;
		}
	}

	public boolean dropOpen() {
		return !dropOpen.isEmpty();
	}

	// Remembers the real mouse x for renderOver, and hands what lies beneath
	// an off-screen x while a dropdown list is open.
	public int underMouseX(int mouseX) {
		this.mouseX = mouseX;
		// With a list open, -10_000 sends the host's hover and hit tests wide of everything, so
		// nothing under the list reacts.
		return dropOpen() ? -10_000 : mouseX;
	}

	public void renderOver(GuiGraphics g, int menuTopY, float pt, Cursor sprite) {
		// The bar is drawn with the cached x and the caller's y. The flush before raising z
		// commits the bar's batched quads, and the flush after commits the sprite before the pose
		// is popped.
		render(g, mouseX, menuTopY, pt);
		g.flush();
		g.pose().pushPose();
		g.pose().translate(0f, 0f, CURSOR_Z);
		sprite.draw(g, mouseX, menuTopY);
		g.flush();
		g.pose().popPose();
	}

	@Override
	protected void draw(GuiGraphics g, double mx, double my, float pt) {
		// Dropdown list bounds are in reference units relative to the bar's origin, so a list may
		// spread to the full screen width and down to the screen bottom.
		dropLeft = -left / scale;
		dropRight = (width - left) / scale;
		dropBottom = (height - top) / scale;
		// Layout runs right to left. With imageWidth 600, moreX is 504, typeX 362, regionX 220 and
		// inputRight 210, and the input takes whatever remains.
		float moreX = imageWidth - MORE_W;
		float typeX = moreX - GAP - DROP_W;
		float regionX = typeX - GAP - DROP_W;
		float inputRight = regionX - GAP;
		// The text run spans 22 to inputRight - 62, leaving room for the icon at inputRight - 36.
		// mouseClicked passes the same bounds to field.position, so the two must stay in step.
		input(g, field, HINT, 0, 0, inputRight, rowH, 22, inputRight - 62, TEXT);
		refIcon(g, "search", inputRight - 36, (rowH - 16) / 2f, 16, mutedColor());
		RefDrop.drop(this, g, regionDrop(), regionX, 0, DROP_W, rowH, region > 0, mx, my);
		RefDrop.drop(this, g, typeDrop(), typeX, 0, DROP_W, rowH, !type.isEmpty(), mx, my);
		choice(g, MORE, moreX, 0, MORE_W, rowH, "자세히", TEXT, moreOn, true, mx, my);
		// Triggers first, then every open list on top, so one dropdown's list
		// is never covered by the other's trigger.
		RefDrop.drops(this, g, dropMouse[0], dropMouse[1]);
	}

	private TabsView.Block regionDrop() {
		List<TabsView.Pill> opts = new ArrayList<>();
		// Ten options with ids 0..9, where 0 is 전체 and clears the generation filter.
		for (int gen = 0; gen <= 9; gen++) {
			opts.add(new TabsView.Pill(gen == 0 ? "전체" : DexFilters.region(gen),
					REGION_BASE + gen, region == gen, true, true));
		}
		// With no generation chosen, the trigger shows the 세대 placeholder instead of a value.
		return TabsView.Block.dropdown("pc-region", opts)
				.value(region == 0 ? "세대" : DexFilters.region(region));
	}

	private TabsView.Block typeDrop() {
		List<TabsView.Pill> opts = new ArrayList<>();
		List<String> all = new ArrayList<>();
		// Prepending "" makes index 0 mean 전체 and index i map to TYPES.get(i - 1), which activate
		// relies on when it turns ids back into types.
		all.add("");
		all.addAll(DexFilters.TYPES);
		for (int i = 0; i < all.size(); i++) {
			String t = all.get(i);
			TabsView.Pill pill = new TabsView.Pill(t.isEmpty() ? "전체" : typeName(t),
					TYPE_BASE + i, type.equals(t), true, true);
			// Only real types get an icon, keyed "type:pixelmon:" plus the type id.
			opts.add(t.isEmpty() ? pill : pill.icon("type:pixelmon:" + t));
		}
		return TabsView.Block.dropdown("pc-type", opts)
				.value(type.isEmpty() ? "타입" : typeName(type)).cols(6);
	}

	private static String typeName(String id) {
		// The label comes from the translation key "type.<id>".
		return I18n.get("type." + id);
	}

	@Override
	protected void activate(int id, int button, boolean shift) {
		if (id == MORE) {
			more.run();
		} else if (id >= TYPE_BASE) {
			int pick = id - TYPE_BASE;
			// For example, id 103 gives pick 3, which is TYPES.get(2), and id 100 clears the type.
			String t = pick == 0 ? "" : DexFilters.TYPES.get(pick - 1);
			// Re-picking the current type does not fire `changed`.
			if (!t.equals(type)) {
				type = t;
				changed.run();
			}
		} else if (id >= REGION_BASE && id <= REGION_BASE + 9 && id != REGION_BASE + region) {
			region = id - REGION_BASE;
			changed.run();
		}
	}

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		double lx = localX(mx);
		double ly = localY(my);
		// The test is done in reference units against the row's box.
		boolean inBar = lx >= 0 && lx < imageWidth && ly >= 0 && ly < rowH;
		// With no list open, a click outside the bar blurs the field and returns false so the host
		// can handle it.
		if (dropOpen.isEmpty() && !inBar) {
			if (field != null) {
				field.setFocused(false);
			}
			return false;
		}
		// The embedded field owns clicks left of the two dropdown triggers:
		// the click places the text caret.
		float inputRight = imageWidth - MORE_W - GAP - DROP_W - GAP - DROP_W - GAP;
		// A click in the input area focuses the field and places the caret, passing the shift
		// state along.
		if (dropOpen.isEmpty() && lx < inputRight) {
			field.setFocused(true);
			field.position(ui, 22, inputRight - 62, TEXT, false, false, lx, hasShiftDown());
			return true;
		}
		if (field != null) {
			field.setFocused(false);
		}
		// Any other click, including one inside an open list, blurs the field, goes through
		// GoScreen's handling, and is always consumed.
		super.mouseClicked(mx, my, button);
		return true;
	}

	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		// Escape closes an open list before it can reach the field.
		if (!dropOpen.isEmpty() && key == GLFW.GLFW_KEY_ESCAPE) {
			dropOpen = "";
			return true;
		}
		// Without focus, keys are left for the host.
		if (!typing()) {
			return false;
		}
		// These keys end typing without reaching the field.
		if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER
				|| key == GLFW.GLFW_KEY_TAB) {
			field.setFocused(false);
			return true;
		}
		field.keyPressed(key, scan, mods);
		return true;
	}

	@Override
	public boolean charTyped(char ch, int mods) {
		if (!typing()) {
			return false;
		}
		// Swallow the char event of the key that focused the field.
		if (skipChar) {
			// Only the first char event after focusFromKey is dropped.
			skipChar = false;
			return true;
		}
		if (!field.charTyped(ch, mods)) {
		}
		return true; // while the field is focused it owns the keyboard.
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double sx, double sy) {
		// Every scroll is handed to RefDrop, wherever the pointer is.
		return RefDrop.scroll(this, sy);
	}

	/** A screen that hosts a search bar and is told when its filter changes. */
	public interface Host {
		PcSearchBar irochi$bar();

		void irochi$searchChanged();
	}

	/** Draws the cursor sprite over the bar. */
	public interface Cursor {
		void draw(GuiGraphics graphics, int mouseX, int mouseY);
	}
}
