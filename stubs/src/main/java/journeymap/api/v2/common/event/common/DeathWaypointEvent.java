/* Stand-in for JourneyMap's DeathWaypointEvent: a death waypoint about to be made in a dimension; cancelling stops it. */
package journeymap.api.v2.common.event.common;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DeathWaypointEvent {
    private final ResourceKey<Level> dimension;
    private boolean cancelled;

    public DeathWaypointEvent(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
