/* Stand-in for Minecraft's ChunkMap: the server level's tracked entities by id, each with its tracker. */
package net.minecraft.server.level;

import java.util.List;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final Int2ObjectMap<ServerEntity> entityMap = new Int2ObjectOpenHashMap<>();
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public void addEntity(Entity entity) {
        entityMap.putIfAbsent(entity.getId(), new ServerEntity(entity));
    }

    /** The tracker of the entity, or null when the level does not track it. */
    public ServerEntity serverEntity(Entity entity) {
        return entityMap.get(entity.getId());
    }

    /** Each tick every tracker sends its entity's changes; a removed entity is tracked no more. */
    public void tick() {
        entityMap.values().removeIf(tracked -> tracked.entity.isRemoved());
        for (ServerEntity tracked : List.copyOf(entityMap.values())) tracked.sendChanges();
    }

    public void removeEntity(Entity entity) {
        entityMap.remove(entity.getId());
    }

    /** The players that see the chunk: every chunk is in view of every player of the host's level. */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) {
        return level.players();
    }
}
