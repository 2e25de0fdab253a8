/* Stand-in for JourneyMap's WrappedEntity: an entity as the radar shows it; disabled ones are left off the map. */
package journeymap.api.v2.client.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface WrappedEntity {
    ResourceKey<Level> getDimension();

    Vec3 getPosition();

    void setDisable(boolean disable);
}
