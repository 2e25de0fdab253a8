/*
 * Skips drawing the boss overlay on any frame where the player-list key is held down; every other
 * GUI layer renders as usual.
 */
package local.irochionline.appearance.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * 플레이어 목록 키를 누르고 있는 동안 보스 오버레이를 그리지 않는다.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class PlayerListLayout {
	private PlayerListLayout() {
	}

	@SubscribeEvent
	public static void render(RenderGuiLayerEvent.Pre pre) {
		if (pre.getName().equals(VanillaGuiLayers.BOSS_OVERLAY)
				&& Minecraft.getInstance().options.keyPlayerList.isDown()) {
			// Cancelling the Pre event suppresses only this frame's boss overlay, so it returns as
			// soon as the key is released.
			pre.setCanceled(true);
		}
	}
}
