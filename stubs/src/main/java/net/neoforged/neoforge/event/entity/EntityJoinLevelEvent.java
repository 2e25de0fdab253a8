/* Stand-in for NeoForge's EntityJoinLevelEvent: an entity is added to a level; cancelling keeps it out. */
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityJoinLevelEvent extends EntityEvent implements ICancellableEvent {
    private final Level level;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(Entity entity, Level level, boolean loadedFromDisk) {
        super(entity);
        this.level = level;
        this.loadedFromDisk = loadedFromDisk;
    }

    public Level getLevel() {
        return level;
    }

    /** Whether the entity was read from a saved chunk rather than newly spawned. */
    public boolean loadedFromDisk() {
        return loadedFromDisk;
    }
}
