/* Stand-in for JourneyMap's EntityRadarUpdateEvent: the radar updating one entity. */
package journeymap.api.v2.client.event;

import journeymap.api.v2.client.entity.WrappedEntity;

public class EntityRadarUpdateEvent {
    private final WrappedEntity wrappedEntity;

    public EntityRadarUpdateEvent(WrappedEntity wrappedEntity) {
        this.wrappedEntity = wrappedEntity;
    }

    public WrappedEntity getWrappedEntity() {
        return wrappedEntity;
    }
}
