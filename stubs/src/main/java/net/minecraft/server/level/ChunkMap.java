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
        for (ServerEntity tracked : List.copyOf(entityMap.values())) {
            if (tracked.entity.isRemoved()) removeEntity(tracked.entity);
            else tracked.sendChanges();
        }
    }

    /**
     * The entity's tracker ends: each other player of the server in the level (that has a connection) is told to remove it.
     */
    public void removeEntity(Entity entity) {
        ServerEntity tracked = entityMap.remove(entity.getId());
        if (tracked == null) return;
        for (ServerPlayer player : level.getServer().getPlayerList().players) {
            if (player != entity && player.level() == level && player.connection != null) tracked.removePairing(player);
        }
    }

    /** The players that see the chunk: every chunk is in view of every player of the host's level. */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) {
        return level.players();
    }
}
