/* Stand-in for Minecraft's TransientEntitySectionManager: the client level's entity storage. */
package net.minecraft.world.level.entity;

import net.minecraft.world.entity.Entity;

public class TransientEntitySectionManager<T extends Entity> {
    private final EntityLookup<T> entityStorage = new EntityLookup<>();

    /**
     * This only indexes the entity; the game also files it by section.
     */
    public void addEntity(T entity) {
        entityStorage.add(entity);
    }

    public EntityLookup<T> getEntityGetter() {
        return entityStorage;
    }

    public int count() {
        return entityStorage.count();
    }
}
