/* Stand-in for JourneyMap's ClientEventRegistry: the client-wide event channels. */
package journeymap.api.v2.common.event;

import journeymap.api.v2.client.event.EntityRadarUpdateEvent;

public final class ClientEventRegistry {
    public static final Subscribers<EntityRadarUpdateEvent> ENTITY_RADAR_UPDATE_EVENT = new Subscribers<>();

    private ClientEventRegistry() {
    }
}
