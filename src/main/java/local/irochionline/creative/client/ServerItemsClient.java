/*
 * Hands a received item list to ServerItems and clears the cached creative tab parameters, so the
 * tab is rebuilt with the new items. On logout it stores an empty list, so one server's items are
 * not kept for the next session.
 */
package local.irochionline.creative.client;

import java.util.List;

import local.irochionline.creative.ServerItems;
import local.irochionline.mixin.CreativeTabsAccess;

import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "irochionline")
public final class ServerItemsClient {
  public static void accept(List<ItemStack> stacks) {
    ServerItems.received(stacks);
    // Drop the cached tab parameters so the creative tabs are rebuilt with the new items
    CreativeTabsAccess.irochiOnline$setCachedParameters(null);
  }

  @SubscribeEvent
  public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
    accept(List.of());
  }

  private ServerItemsClient() {
  }
}
