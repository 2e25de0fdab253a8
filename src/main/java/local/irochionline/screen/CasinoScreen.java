/*
 * Base for casino chest screens: it adds a quantity text field with minus and plus buttons, a
 * shared frame, chip drawing and a footer message. Subclasses supply the quantity cap, the current
 * view revision, the submit action and all other clicks through the abstract methods. Requests go
 * to the server as MenuRequest packets, and only one may be outstanding at a time. send() sets
 * pending and records the revision it was sent from, and received() clears pending once a newer
 * revision arrives. While pending, the quantity controls and actions are disabled.
 */
package local.irochionline.screen;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.neoforge.network.PacketDistributor;

abstract class CasinoScreen extends GoScreen {
	/**
	 * Negative hit ids keep the quantity controls apart from real slot ids; -100 is the close
	 * button.
	 */
	static final int INPUT = -200;
	static final int MINUS = -201;
	static final int PLUS = -202;

	private UiTextField quantityInput;
	/**
	 * Holds the quantity text before init creates the field, so a value set through quantity(long)
	 * earlier is carried into the field.
	 */
	private String initialQuantity = "0";
	/**
	 * Input rectangle recorded by quantityField on each draw and reused by the mouse handlers for
	 * hit tests and caret placement.
	 */
	private float inputX;
	private float inputY;
	private float inputW;
	private float inputH;
	private static final float QUANTITY_SIZE = 23.5F;
	private static final float QUANTITY_DROP = 1.75F;

	protected boolean pending;
	/**
	 * Revision of the view when the last request was sent; received() compares incoming revisions
	 * against it.
	 */
	private int sentRevision = -1;
	protected static final float FRAME_RADIUS = 16F;

	CasinoScreen(ChestMenu menu, Inventory inventory, Component title, int width, int height) {
		super(menu, inventory, title, width, height);
	}

	@Override
	protected void init() {
		super.init();
		// The field is created only once, so a later init, such as on resize, keeps the typed
		// text.
		if (quantityInput == null) {
			quantityInput = new UiTextField(font, "수량", 19, true);
			quantityInput.setValue(initialQuantity);
		}
	}

	@Override
	protected boolean tooltipFor(int slot) { return false; }
	@Override
	protected boolean carriedVisible() { return false; }

	protected abstract long maximumQuantity();
	protected abstract int currentRevision();
	protected abstract int submitAction();
	protected abstract void casinoAction(int slot, int button, boolean shift);

	protected final long quantity() {
		return CasinoAmounts.parse(quantityInput == null ? initialQuantity : quantityInput.getValue());
	}
	protected final void quantity(long value) {
		// Negative values are stored as 0; for example, quantity(-5) sets the text to "0".
		initialQuantity = Long.toString(Math.max(0L, value));
		if (quantityInput != null) quantityInput.setValue(initialQuantity);
	}
	protected final void step(long amount) {
		quantity(CasinoAmounts.addClamped(quantity(), amount, maximumQuantity()));
	}
	protected final boolean received(int revision) {
		// A revision no newer than the sent one still reflects the old state and leaves pending
		// set. For example, with 4 sent, receiving 4 returns false and receiving 5 returns true.
		boolean answer = pending && revision > sentRevision;
		if (answer) pending = false;
		return answer;
	}
	protected final void send(int slot, int button, boolean shift) {
		send(slot, button, shift, quantityInput == null ? initialQuantity : quantityInput.getValue());
	}
	protected final void send(int slot, int button, boolean shift, String text) {
		// Requests are dropped while one is outstanding, so repeated clicks send a single packet.
		if (pending) return;
		sentRevision = currentRevision();
		pending = true;
		PacketDistributor.sendToServer(new MenuRequest(menu.containerId, sentRevision,
			slot, button, shift, text));
	}

	/**
	 * The Korean locale groups thousands, so 1234567 becomes "1,234,567".
	 */
	protected static String count(long value) { return String.format(Locale.KOREA, "%,d", value); }
	protected static String won(long value) { return count(value) + "원"; }

	protected final void frame(GuiGraphics g, String title) {
		frame(g, 0F, 0F, imageWidth, imageHeight, FRAME_RADIUS);
		ui.text(g, title, 28F, 28F, 29F, 0xFFF8F5EF, true);
		line(g, 28F, 88F, imageWidth - 56, 1F, 0x1EFFFFFF);
		closeButton(g, -100, imageWidth - 28, 40.5F, -1, -1);
	}

	protected final void quantityField(GuiGraphics g, float x, float y, float w, float h,
			double mx, double my) {
		float side = 52F;
		float gap = 10F;
		button(g, MINUS, x, y, side, h, "−", 18F, false, !pending && quantity() > 0L, mx, my);
		button(g, PLUS, x + w - side, y, side, h, "+", 18F, false,
			!pending && quantity() < maximumQuantity(), mx, my);
		inputX = x + side + gap;
		inputY = y;
		inputW = w - (side + gap) * 2F;
		inputH = h;
		// The corner radius never exceeds half the field height.
		field(g, inputX, inputY, inputW, inputH, Math.min(14F, inputH / 2F), quantityInput.isFocused());
		quantityInput.draw(ui, g, inputX + 12F, inputY + QUANTITY_DROP, inputW - 24F, inputH,
			QUANTITY_SIZE, true, true);
		// The hit area is registered as inactive while a request is pending.
		hit(INPUT, inputX, inputY, inputW, inputH, !pending);
	}

	protected final void casinoChip(GuiGraphics g, float x, float y, float size) {
		float cx = x + size / 2F;
		float cy = y + size / 2F;
		float radius = size / 2F;
		dot(g, cx, cy, radius, 0xFFB8872E);
		dot(g, cx, cy, radius - 1F, 0xFFE9B952);
		for (int i = 0; i < 8; i++) {
			double a0 = i * Math.PI / 4D;
			GoUi.sector(g, cx, cy, radius * .69D, radius * .94D, a0, a0 + .32D, 0xFFF8EDCE);
		}
		dot(g, cx, cy, radius * .63F, 0xFFA7792A);
		dot(g, cx, cy, radius * .54F, 0xFFF2DFA8);
	}

	protected final void footer(GuiGraphics g, String message) {
		if (message == null || message.isBlank()) return;
		// Messages ending in 완료 are drawn green and all others red; the text is fitted to the
		// frame width minus 180.
		ui.text(g, ui.fit(message, imageWidth - 180, 16.5F, false), 28F, imageHeight - 37,
			16.5F, message.endsWith("완료") ? 0xFF8FCB9B : 0xFFF2A7A7, false);
	}

	@Override
	protected boolean clickSoundControl(int slot) { return slot != INPUT; }

	@Override
	protected final void activate(int slot, int button, boolean shift) {
		// Close still works while a request is pending; every other action waits until the server
		// answers.
		if (slot == -100) {
			onClose();
			return;
		}
		if (pending) return;
		if (slot == INPUT) { quantityInput.selectAll(); return; }
		if (slot == MINUS) { step(-1L); return; }
		if (slot == PLUS) { step(1L); return; }
		casinoAction(slot, button, shift);
	}

	@Override
	public boolean mouseClicked(double x, double y, int button) {
		double lx = localX(x);
		double ly = localY(y);
		// On a left click inside the field, the first click selects all the text. A click on an
		// already focused field moves the caret and passes the shift state.
		if (!pending && button == 0 && lx >= inputX && lx < inputX + inputW
				&& ly >= inputY && ly < inputY + inputH) {
			if (quantityInput.isFocused()) quantityInput.position(ui, inputX + 12F,
				inputW - 24F, QUANTITY_SIZE, true, true, lx, hasShiftDown());
			else quantityInput.selectAll();
			return true;
		}
		// Any click outside the field removes its focus before normal handling.
		quantityInput.setFocused(false);
		return super.mouseClicked(x, y, button);
	}

	@Override
	public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
		if (quantityInput.isFocused() && button == 0) {
			quantityInput.position(ui, inputX + 12F, inputW - 24F, QUANTITY_SIZE, true, true,
				localX(x), true);
			return true;
		}
		return super.mouseDragged(x, y, button, dx, dy);
	}

	@Override
	public boolean keyPressed(int key, int scan, int modifiers) {
		if (quantityInput.isFocused()) {
			// Escape or Tab only unfocuses the field instead of closing the screen. Enter or
			// keypad Enter unfocuses it and presses the subclass's submit action.
			if (key == 256 || key == 258) { quantityInput.setFocused(false); return true; }
			if (key == 257 || key == 335) {
				quantityInput.setFocused(false);
				press(submitAction(), 0, false);
				return true;
			}
			// All other keys are consumed, so screen hotkeys don't fire while typing.
			quantityInput.keyPressed(key, scan, modifiers);
			return true;
		}
		return super.keyPressed(key, scan, modifiers);
	}

	@Override
	public boolean charTyped(char c, int modifiers) {
		return quantityInput.isFocused() ? quantityInput.charTyped(c, modifiers) : super.charTyped(c, modifiers);
	}
}
