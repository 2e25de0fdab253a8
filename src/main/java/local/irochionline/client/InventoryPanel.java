package local.irochionline.client;

import local.irochionline.screen.InventoryPanelScreen;
import local.irochionline.screen.MenuRequest;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Replaces the vanilla inventory screen with {@link InventoryPanelScreen} when the player is not
 * in creative mode and the server supports the menu channel.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class InventoryPanel {
    /** Setting -Dirochi.inventoryPanel=false keeps the vanilla screen. */
    private static final boolean ENABLED = !"false".equals(System.getProperty("irochi.inventoryPanel"));

    private InventoryPanel() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void opening(ScreenEvent.Opening event) {
        if (!ENABLED || !(event.getNewScreen() instanceof InventoryScreen)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gameMode == null || mc.gameMode.hasInfiniteItems()) return;
        // Without a connection or the server's menu channel, the vanilla screen stays.
        if (mc.getConnection() == null || !mc.getConnection().hasChannel(MenuRequest.TYPE)) {
            return;
        }
        event.setNewScreen(new InventoryPanelScreen(mc.player));
    }
}
