/* Stand-in for Minecraft's ServerLevel: the integrated server's one level. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /** The server's PvP setting; the host's server starts with it off. */
    public boolean pvp;
    /** The server that runs the level, when one has set itself here. */
    public MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> found = new ArrayList<>();
        for (Player player : super.players()) {
            if (player instanceof ServerPlayer serverPlayer) {
                found.add(serverPlayer);
            }
        }
        return found;
    }

    /** Every chunk of the host's level is loaded and ticks. */
    public boolean isPositionEntityTicking(BlockPos pos) {
        return true;
    }

    /** Particles go to the players' clients; the host's server sends no particle packets, and tells how many players would get them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        return players().size();
    }

    /** The particles for one player; whether it would get them. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y, double z,
            int count, double xDist, double yDist, double zDist, double speed) {
        return player.level() == this;
    }

    /** The hurt shows on the clients that see the entity; the host's server sends no such event. */
    public void broadcastDamageEvent(Entity entity, DamageSource source) {
    }

    /** A server level's registries are its server's (its own until a server runs it). */
    @Override
    public net.minecraft.core.RegistryAccess registryAccess() {
        return server != null ? server.registryAccess() : super.registryAccess();
    }
}
