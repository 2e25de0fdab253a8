/* Stand-in for Minecraft's ServerPlayer: the player on the integrated server and its connection. */
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    /** The server the player is on, set by the host's server. */
    public MinecraftServer server;

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override
    public boolean canHarmPlayer(Player other) {
        return serverLevel().pvp && super.canHarmPlayer(other);
    }

    public boolean hasDisconnected() {
        return connection == null;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }
}
