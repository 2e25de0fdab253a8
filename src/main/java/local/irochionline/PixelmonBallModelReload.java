/*
 * On the client's mod event bus, empties the Poké Ball item model override cache each time model
 * baking completes, so no entry stored before the bake outlives it.
 */
package local.irochionline;

import com.pixelmonmod.pixelmon.client.models.items.PokeBallItemModel;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;

@EventBusSubscriber(
    modid = IrochiOnline.MOD_ID,
    bus = EventBusSubscriber.Bus.MOD,
    value = Dist.CLIENT
)
public final class PixelmonBallModelReload {
  private PixelmonBallModelReload() {}

  @SubscribeEvent
  public static void afterBaking(ModelEvent.BakingCompleted event) {
    PokeBallItemModel.OverrideList.MODELS.clear();
  }
}
