/*
 * Stand-in for Minecraft's ClientLevel: the client's copy of the host's flat world, with the
 * entities added to it, under a sky of one colour; the host queues no light updates.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.TickRateManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.TransientEntitySectionManager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    private static final Vec3 SKY = new Vec3(0.47, 0.65, 1.0);

    /** The level's entities, by id and by UUID. */
    private final TransientEntitySectionManager<Entity> entityStorage = new TransientEntitySectionManager<>();
    private final RegistryAccess registryAccess;
    private final TickRateManager tickRateManager = new TickRateManager();

    public ClientLevel(ResourceKey<Level> dimension) {
        this(dimension, new RegistryAccess());
    }

    /** A level of the same connection keeps its registries. */
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true);
        this.registryAccess = registryAccess;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** A particle here is shown: the particle engine makes and keeps it. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** A sound here is heard: the sound manager plays it. */
    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, pitch, volume));
    }

    /** The client's tick of its entities: each one that rides nothing ticks, then its passengers take their ride ticks (the local player ticks in Minecraft's tick). */
    @Override
    public void tick() {
        super.tick();
        for (Entity entity : entitiesForRendering()) {
            if (entity.isRemoved() || entity.isPassenger() || entity == Minecraft.getInstance().player) continue;
            entity.tick();
            for (Entity passenger : List.copyOf(entity.getPassengers())) passenger.rideTick();
        }
    }

    /** The entity joins the client's level unless an EntityJoinLevelEvent listener cancels it. */
    public void addEntity(Entity entity) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this, false)).isCanceled()) {
            return;
        }
        entityStorage.addEntity(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) {
            entityStorage.getEntityGetter().remove(entity);
            entity.remove(reason);
        }
    }

    public Entity getEntity(int id) {
        return entityStorage.getEntityGetter().getEntity(id);
    }

    public Player getPlayerByUUID(UUID id) {
        for (Entity entity : entitiesForRendering()) {
            if (entity instanceof Player player && player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The players among the level's entities. */
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entitiesForRendering()) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** The level's entities; a discarded one has left the level. */
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> found = new ArrayList<>();
        entityStorage.getEntityGetter().getAllEntities().forEach(entity -> {
            if (!entity.isRemoved()) {
                found.add(entity);
            }
        });
        return found;
    }

    public boolean isLightUpdateQueueEmpty() {
        return true;
    }

    public Vec3 getSkyColor(Vec3 at, float partialTick) {
        return SKY;
    }

    /** The level's entities (those added to it, too) but one, whose boxes meet the box and that pass the filter. */
    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = super.getEntities(except, box, filter);
        for (Entity entity : entitiesForRendering()) {
            if (entity != except && !found.contains(entity) && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }
}
