package local.irochionline.screen.lifecycle.client;

import com.mojang.blaze3d.systems.RenderSystem;

import local.irochionline.screen.TabbedScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/// Keeps drawing a closed tabbed screen while its closing animation runs,
/// while the real container is closed right away.
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class UiClosing {
	private static final int DEPTH_BUFFER_BIT = 0x100;
	private static TabbedScreen fading;

	private UiClosing() { }

	public static void begin(TabbedScreen screen) {
		var minecraft = Minecraft.getInstance();
		if (minecraft.player == null) {
			fading = null;
			minecraft.setScreen(null);
			return;
		}
		screen.motion().close(System.nanoTime());
		fading = screen;
		UiClient.closedLocally();
		minecraft.player.clientSideCloseContainer();
	}

	/// The fading screen, or null once another screen is open or the
	/// closing animation has finished.
	public static TabbedScreen presentation() {
		var screen = fading;
		if (screen != null && (Minecraft.getInstance().screen != null
			|| screen.motion().finished(System.nanoTime()))) { screen = null; fading = null; }
		return screen;
	}

	public static boolean active() { return presentation() != null; }

	/// Draws the fading screen before the rest of the GUI.
	@SubscribeEvent(priority = EventPriority.HIGHEST) public static void draw(RenderGuiEvent.Pre event) {
		var screen = presentation();
		if (screen == null) return;
		var minecraft = Minecraft.getInstance();
		var graphics = event.getGuiGraphics();
		int width = minecraft.getWindow().getGuiScaledWidth();
		int height = minecraft.getWindow().getGuiScaledHeight();
		if (screen.width != width || screen.height != height) screen.init(minecraft, width, height);
		graphics.flush();
		// Depth is cleared before and after drawing the screen.
		RenderSystem.clear(DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
		// The mouse is placed far off-screen so nothing shows a hover state.
		screen.render(graphics, -10_000, -10_000, event.getPartialTick().getGameTimeDeltaPartialTick(false));
		graphics.flush();
		RenderSystem.clear(DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
	}
}
