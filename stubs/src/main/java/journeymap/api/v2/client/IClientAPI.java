/* Stand-in for JourneyMap's IClientAPI: what a plugin may do to the maps (overlays, minimap on/off, UI state). */
package journeymap.api.v2.client;

import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.util.UIState;

public interface IClientAPI {
    boolean minimapEnabled();

    void toggleMinimap(boolean enabled);

    /** The state of the map UI, or null while it is not shown. */
    UIState getUIState(Context.UI ui);

    /** Shows the overlay, or updates it when already shown. */
    void show(PolygonOverlay overlay) throws Exception;

    /** Removes every overlay the mod showed. */
    void removeAll(String modId);
}
