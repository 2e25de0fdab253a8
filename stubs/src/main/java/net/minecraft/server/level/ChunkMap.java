/* Stand-in for Minecraft's ChunkMap: the server level's tracked entities by id. */
package net.minecraft.server.level;

import java.util.List;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final Int2ObjectMap<Entity> entityMap = new Int2ObjectOpenHashMap<>();
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public void addEntity(Entity entity) {
        entityMap.put(entity.getId(), entity);
    }

    public void removeEntity(Entity entity) {
        entityMap.remove(entity.getId());
    }

    /** The players that see the chunk: every chunk is in view of every player of the host's level. */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) {
        return level.players();
    }
}
