/* Stand-in for Minecraft's ServerLevel: the integrated server's one level. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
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

    /** Every entity in the level, wherever it stands. */
    private static final net.minecraft.world.phys.AABB WORLD = new net.minecraft.world.phys.AABB(-3e7, -3e7, -3e7, 3e7, 3e7, 3e7);

    /**
     * A tick of the level: the clock, then each entity that rides nothing ticks and its passengers take their ride
     * ticks (the players' own movement comes from their clients), then the chunk map's trackers send what changed.
     */
    @Override
    public void tick() {
        super.tick();
        for (Entity entity : getEntities(null, WORLD, entity -> !(entity instanceof Player) && !entity.isPassenger())) {
            if (entity.isRemoved()) continue;
            entity.tick();
            for (Entity passenger : List.copyOf(entity.getPassengers())) passenger.rideTick();
        }
        chunkSource.chunkMap.tick();
    }

    /** A new entity joins the level and the chunk map tracks it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        chunkSource.chunkMap.addEntity(entity);
        return true;
    }

    /** An entity loaded from disk joins the level, unless a listener keeps it out, and the chunk map tracks it. */
    @Override
    public boolean addLoadedEntity(Entity entity) {
        if (!super.addLoadedEntity(entity)) return false;
        chunkSource.chunkMap.addEntity(entity);
        return true;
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

    /** Particles go to the clients of the level's players within 32 blocks; tells how many players got them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (sendParticles(player, particle, false, x, y, z, count, xDist, yDist, zDist, speed)) sent++;
        }
        return sent;
    }

    /** The particles go to one player's client if he is in this level within 32 blocks (forced: 512); whether he got them. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y, double z,
            int count, double xDist, double yDist, double zDist, double speed) {
        double range = force ? 512 : 32;
        if (player.level() != this || player.connection == null || player.position().distanceToSqr(x, y, z) >= range * range) return false;
        player.connection.send(new ClientboundLevelParticlesPacket(particle, force, x, y, z, (float) xDist, (float) yDist, (float) zDist, (float) speed, count));
        return true;
    }

    /** A sound goes to the clients of the level's players within its range (16 blocks, more when louder), but the one it leaves out. */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = volume > 1 ? 16.0 * volume : 16.0;
        for (ServerPlayer player : players()) {
            if (player != except && player.connection != null && player.position().distanceToSqr(x, y, z) < range * range) {
                player.connection.send(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
            }
        }
    }

    /** The hurt shows on the clients that see the entity: the host's client's copy handles the damage event. */
    public void broadcastDamageEvent(Entity entity, DamageSource source) {
        if (clientCopy(entity) instanceof LivingEntity copy) {
            Entity cause = source.getEntity() == null ? null : clientCopy(source.getEntity());
            Entity direct = source.getDirectEntity() == null ? null : clientCopy(source.getDirectEntity());
            Host.log("[net] S->C damage_event " + copy.getId() + " by " + (cause == null ? -1 : cause.getId()));
            copy.handleDamageEvent(new DamageSource(source.typeHolder(), direct, cause));
        }
    }

    /** An entity event goes to the clients that see the entity (a player's own too): the host's client's copy handles it. */
    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        if (clientCopy(entity) instanceof LivingEntity copy) {
            Host.log("[net] S->C entity_event " + copy.getId() + " " + event);
            copy.handleEntityEvent(event);
        }
    }

    /** The client's copy of the entity (same id), while the client is in this level. */
    public Entity clientCopy(Entity entity) {
        ClientLevel client = Minecraft.getInstance().level;
        if (client == null || !client.dimension().equals(dimension())) {
            return null;
        }
        return client.getEntity(entity.getId());
    }

    /** A server level's registries are its server's (its own until a server runs it). */
    @Override
    public net.minecraft.core.RegistryAccess registryAccess() {
        return server != null ? server.registryAccess() : super.registryAccess();
    }
}
