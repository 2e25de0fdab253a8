/* Stand-in for Minecraft's ServerLevel: the integrated server's one level. */
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /** The server's PvP setting; the host's server starts with it off. */
    public boolean pvp;

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    /** The players among the level's entities. */
    public java.util.List<ServerPlayer> players() {
        java.util.List<ServerPlayer> players = new java.util.ArrayList<>();
        for (net.minecraft.world.entity.Entity entity : getEntities(null, new net.minecraft.world.phys.AABB(
                -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE),
                entity -> entity instanceof ServerPlayer)) {
            players.add((ServerPlayer) entity);
        }
        return players;
    }
}
