/* Stand-in for JourneyMap's CommonEventRegistry: the event channels of both sides. */
package journeymap.api.v2.common.event;

import journeymap.api.v2.common.event.common.DeathWaypointEvent;

public final class CommonEventRegistry {
    public static final Subscribers<DeathWaypointEvent> DEATH_WAYPOINT_EVENT = new Subscribers<>();

    private CommonEventRegistry() {
    }
}
