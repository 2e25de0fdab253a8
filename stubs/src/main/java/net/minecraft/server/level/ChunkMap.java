/* Stand-in for Minecraft's ChunkMap: the server level's tracked entities by id. */
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.world.entity.Entity;

public class ChunkMap {
    private final Int2ObjectMap<Entity> entityMap = new Int2ObjectOpenHashMap<>();

    public void addEntity(Entity entity) {
        entityMap.put(entity.getId(), entity);
    }

    public void removeEntity(Entity entity) {
        entityMap.remove(entity.getId());
    }
}
