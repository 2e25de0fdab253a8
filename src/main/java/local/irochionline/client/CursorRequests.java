package local.irochionline.client;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * Named requests for a free cursor. The mouse is released while any request is held, and
 * grabbed again when the last one lets go, if it was grabbed when the first one came in.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class CursorRequests {
    private static final Set<String> OWNERS = new HashSet<>();

    /** Whether the mouse was grabbed when the first of the current requests came in. */
    private static boolean grabbedBefore;

    private CursorRequests() {}

    /** Whether any request currently holds the cursor. */
    public static boolean requested() {
        return !OWNERS.isEmpty();
    }

    /** Sets or clears a request; the last release may grab the mouse again. */
    public static void set(String owner, boolean on) {
        set(owner, on, true);
    }

    /** @param regrab whether the final release may return the cursor to a grab at all. */
    public static void set(String owner, boolean on, boolean regrab) {
        Minecraft client = Minecraft.getInstance();
        if (on) {
            // Repeating a held request changes nothing.
            if (!OWNERS.add(owner)) return;
            if (OWNERS.size() == 1) grabbedBefore = client.mouseHandler.isMouseGrabbed();
            if (client.screen == null && client.mouseHandler.isMouseGrabbed()) client.mouseHandler.releaseMouse();
        } else {
            if (!OWNERS.remove(owner)) return;
            if (OWNERS.isEmpty() && regrab && grabbedBefore && client.screen == null
                    && client.isWindowActive() && !client.mouseHandler.isMouseGrabbed()) {
                client.mouseHandler.grabMouse();
            }
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // A stale owner must not keep the cursor free in the next session.
        OWNERS.clear();
        grabbedBefore = false;
    }
}
