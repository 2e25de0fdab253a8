/*
 * Client-side event subscriber that cancels the pre-HUD render event whenever the current screen
 * is a GoScreen or UiPreviewScreen. It also offers a static helper that appends a screen class
 * name, through reflection, to a static name list held by an external screen event handler.
 */
package local.irochionline.screen;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import local.irochionline.screen.lifecycle.client.UiPreviewScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 전용 메뉴 화면이 열려 있는 동안 HUD 렌더를 막고, JourneyMap이 그 화면 위에 그리지 않도록 한다.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class GoOverlay {
    private GoOverlay() {
    }

    /**
     * Names already tried, so each screen class goes through reflection at most once; a repeated
     * name makes add return false and the call returns early.
     */
    private static final Set<String> KEPT_OUT = new HashSet<>();
    /**
     * Set by the first reflection failure; from then on every call returns at once.
     */
    private static boolean unavailable;

    /** 리플렉션으로 JourneyMap의 화면 차단 목록에 이 화면 클래스의 이름을 더한다. */
    public static void keepMinimapOut(Class<?> screen) {
        if (unavailable || !KEPT_OUT.add(screen.getName())) {
            return;
        }
        try {
            Class<?> handler = Class.forName("journeymap.client.event.handlers.ScreenEventHandler");
            Field field = handler.getDeclaredField("BLACK_LISTED_SCREENS");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<String> list = (List<String>) field.get(null);
            // Skips names the handler's list already holds, so the list gets no duplicates from
            // here.
            if (!list.contains(screen.getName())) {
                list.add(screen.getName());
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // JourneyMap이 없거나 구조가 다르면 이후 시도를 멈춘다.
            unavailable = true;
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Pre event) {
        Screen current = Minecraft.getInstance().screen;
        if (current instanceof GoScreen || current instanceof UiPreviewScreen) {
            event.setCanceled(true);
        }
    }
}
