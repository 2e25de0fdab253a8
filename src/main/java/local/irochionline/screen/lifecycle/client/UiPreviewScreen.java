/*
 * Shows a preview of a cached tabbed chest view. The preview is drawn by a TabbedScreen that is
 * built from the cached items, and every input event is forwarded to it or handled here. Clicking
 * a tab swaps in another cached view and rebuilds the display, keeping the presentation of the old
 * one. Each frame a status notice is drawn on top of the display. The screen closes on Escape, on
 * the inventory key, on the close button, or on its own ten seconds after it is constructed; in
 * every case the current display is handed to UiClosing.
 */
package local.irochionline.screen.lifecycle.client;

import local.irochionline.screen.GoChestMenu;
import local.irochionline.screen.GoOverlay;
import local.irochionline.screen.GoUi;
import local.irochionline.screen.TabbedScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class UiPreviewScreen extends Screen {
	/**
	 * Fixed once, ten seconds after construction; tick() compares against it, and rebuilding or
	 * switching tabs does not move it.
	 */
	private final long deadline = System.nanoTime() + 10_000_000_000L;
	private UiPreviewClient.Cached cached;
	private TabbedScreen display;

	public UiPreviewScreen(UiPreviewClient.Cached cached) {
		super(Component.literal(cached.view().title()));
		this.cached = cached;
	}

	@Override
	protected void init() {
		GoOverlay.keepMinimapOut(getClass());
		// init() runs again on every resize, so the old display is kept and passed to
		// inheritPresentation to carry its presentation into the rebuilt one.
		TabbedScreen previous = display;
		display = renderer(cached, width, height);
		if (previous != null) {
			display.inheritPresentation(previous);
		}
	}

	public TabbedScreen presentation() {
		return display;
	}

	/**
	 * Needs a non-null player, and the menu needs at least items().size() slots. Cached stack i
	 * goes into slot i as a copy, so the menu never holds the cached stacks themselves. The screen
	 * is initialised here so its layout exists before the first render.
	 */
	public static TabbedScreen renderer(UiPreviewClient.Cached cached, int width, int height) {
		Minecraft minecraft = Minecraft.getInstance();
		GoChestMenu menu = new GoChestMenu(0, minecraft.player.getInventory());
		for (int index = 0; index < cached.items().size(); index++) {
			menu.getSlot(index).set(cached.items().get(index).copy());
		}
		TabbedScreen screen = new TabbedScreen(menu, minecraft.player.getInventory(),
				Component.literal(cached.view().title()), cached.view());
		screen.init(minecraft, width, height);
		return screen;
	}

	public static void notice(GuiGraphics graphics) {
		Minecraft minecraft = Minecraft.getInstance();
		String text = "최신 정보 확인 중";
		TabbedScreen presentation = TabbedScreen.activePresentation();
		if (noticeUi == null) {
			noticeUi = new GoUi(minecraft.font, true);
		}
		// Draws at half the active presentation's layout scale, or at 0.5 with no origin offset
		// when nothing is active; a layoutScale of 2 gives 1.
		float renderScale = presentation == null ? 0.5F : presentation.layoutScale() / 2.0F;
		float originX = presentation == null ? 0.0F : presentation.originX();
		float originY = presentation == null ? 0.0F : presentation.originY();
		// The window width minus an origin margin on both sides, in notice units: a width of 480
		// with originX 40 at scale 0.5 gives (480 - 80) / 0.5 = 800, and noticeLeft then centres a
		// text 20 units wide plus 40 units of padding at 370.
		float availableWidth = (minecraft.getWindow().getGuiScaledWidth() - 2.0F * originX) / renderScale;
		float noticeWidth = noticeUi.width(text, 15.0F, false) + 40.0F;
		float noticeLeft = (availableWidth - noticeWidth) / 2.0F;
		graphics.pose().pushPose();
		// A z of 350 lifts the notice in front of whatever the display has already drawn.
		graphics.pose().translate(originX, originY, 350.0F);
		graphics.pose().scale(renderScale, renderScale, 1.0F);
		GoUi.roundRaw(graphics, noticeLeft, 51.0F, noticeWidth, 34.0F, 17.0F, -533846495);
		noticeUi.center(graphics, text, noticeLeft + noticeWidth / 2.0F, 60.0F, 15.0F,
				-856759079, false);
		graphics.pose().popPose();
	}

	/**
	 * Created lazily on the first notice and then shared by every instance, since notice is
	 * static.
	 */
	private static GoUi noticeUi;

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		display.render(graphics, mouseX, mouseY, partialTick);
		notice(graphics);
		UiPreviewClient.firstFrame();
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Any button other than the left one is swallowed so nothing else reacts to it.
		if (button != 0) {
			return true;
		}
		if (display.previewCloseAt(mouseX, mouseY)) {
			onClose();
			return true;
		}
		String tabId = display.previewTabAt(mouseX, mouseY);
		if (tabId == null) {
			return true;
		}
		// A tab with nothing cached yet returns null; the click is then consumed and the current
		// view stays.
		UiPreviewClient.Cached update = UiPreviewClient.cached(tabId);
		if (update != null) {
			cached = update;
			TabbedScreen previous = display;
			display = renderer(cached, width, height);
			display.inheritPresentation(previous);
			UiPreviewClient.choose(tabId);
		}
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		return display.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Every key is reported as handled; only Escape and the inventory binding actually close
		// the screen.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE || minecraft.options.keyInventory.matches(keyCode, scanCode)) {
			onClose();
		}
		return true;
	}

	@Override
	public void tick() {
		if (System.nanoTime() > deadline) {
			onClose();
			if (minecraft.player != null) {
				minecraft.player.displayClientMessage(
						Component.literal("메뉴를 불러오지 못했습니다. 다시 열어 주세요."), true);
			}
		}
	}

	@Override
	public void onClose() {
		// Does not call the base close; the current display goes to UiClosing.
		UiClosing.begin(display);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
