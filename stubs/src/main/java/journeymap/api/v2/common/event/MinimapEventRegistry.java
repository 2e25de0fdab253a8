/* Stand-in for JourneyMap's MinimapEventRegistry: the minimap's event channels. */
package journeymap.api.v2.common.event;

import journeymap.api.v2.client.event.InfoSlotDisplayEvent;

public final class MinimapEventRegistry {
    public static final Subscribers<InfoSlotDisplayEvent> INFO_SLOT_DISPLAY_EVENT = new Subscribers<>();

    private MinimapEventRegistry() {
    }
}
