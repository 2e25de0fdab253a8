/* Stand-in for Minecraft's EntityLookup: a level's entities by id and by UUID. */
package net.minecraft.world.level.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import net.minecraft.world.entity.Entity;

public class EntityLookup<T extends Entity> {
    private final Int2ObjectLinkedOpenHashMap<T> byId = new Int2ObjectLinkedOpenHashMap<>();
    private final Map<UUID, T> byUuid = new HashMap<>();

    /**
     * A second entity with the same UUID replaces the first here; the game logs a warning and
     * keeps the first.
     */
    public void add(T entity) {
        byId.put(entity.getId(), entity);
        byUuid.put(entity.getUUID(), entity);
    }

    public void remove(T entity) {
        byId.remove(entity.getId());
        byUuid.remove(entity.getUUID());
    }

    public T getEntity(int id) {
        return byId.get(id);
    }

    public T getEntity(UUID uuid) {
        return byUuid.get(uuid);
    }

    public Iterable<T> getAllEntities() {
        return byId.values();
    }

    public int count() {
        return byId.size();
    }
}
