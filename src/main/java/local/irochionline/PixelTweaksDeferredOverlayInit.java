/*
 * Defers a reflective call to the PixelTweaks overlay's onAllRegistered until the client has a
 * loaded level and player. defer() arms a flag and completed() disarms it. The client tick handler
 * performs the call at most once per arming.
 */
package local.irochionline;

import com.mojang.logging.LogUtils;

import java.lang.reflect.InvocationTargetException;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = IrochiOnline.MOD_ID, value = Dist.CLIENT)
public final class PixelTweaksDeferredOverlayInit {
  private static final Logger LOG = LogUtils.getLogger();

  private static boolean pending;
  private static boolean running;

  private PixelTweaksDeferredOverlayInit() {}

  public static void defer() {
    pending = true;
  }

  public static void completed() {
    pending = false;
  }

  @SubscribeEvent
  public static void tick(ClientTickEvent.Post event) {
    if (!pending || running) return;
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.level == null || minecraft.player == null) return;

    // Clearing pending before the call means a failed attempt is logged once rather than retried
    // every tick.
    pending = false;
    // While the call is in progress, running makes any tick arriving in the meantime return
    // immediately.
    running = true;
    try {
      Class<?> overlayClass = Class.forName("com.strangeone101.pixeltweaks.client.overlay.PokemonOverlay");
      overlayClass.getMethod("onAllRegistered").invoke(null);
      LOG.info("[PixelTweaks] 월드 준비 후 오버레이 초기화를 정상 완료했습니다.");
    } catch (ClassNotFoundException ignored) {
      // PixelTweaks가 설치되지 않았으면 할 일이 없다.
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException error) {
      LOG.error("[PixelTweaks] 지연 오버레이 초기화에 실패했습니다.", error);
    } finally {
      running = false;
    }
  }
}
