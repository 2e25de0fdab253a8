/* Stand-in for JourneyMap's FullscreenEventRegistry: the full-screen map's event channels. */
package journeymap.api.v2.common.event;

import journeymap.api.v2.client.event.FullscreenRenderEvent;
import journeymap.api.v2.client.event.PopupMenuEvent;

public final class FullscreenEventRegistry {
    public static final Subscribers<PopupMenuEvent> FULLSCREEN_POPUP_MENU_EVENT = new Subscribers<>();
    public static final Subscribers<PopupMenuEvent> WAYPOINT_POPUP_MENU_EVENT = new Subscribers<>();
    public static final Subscribers<FullscreenRenderEvent> FULLSCREEN_RENDER_EVENT = new Subscribers<>();

    private FullscreenEventRegistry() {
    }
}
