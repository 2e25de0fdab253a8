/* Stand-in for Minecraft's ServerEntity: the server's tracker of one entity, which sends the entity to the players that see it. */
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class ServerEntity {
    public final Entity entity;
    private Vec3 sentMovement = Vec3.ZERO;
    /** The place and facing last sent. */
    private Vec3 sentPosition;
    private float sentYaw, sentPitch;
    private List<Entity> sentPassengers = List.of();

    public ServerEntity(Entity entity) {
        this.entity = entity;
        sentPosition = entity.position();
        sentYaw = entity.getYRot();
        sentPitch = entity.getXRot();
    }

    /**
     * Sends what changed to the other players of its level (that have a connection): the entity's new place and facing, its synced values and attributes, its riders, its new motion; a motion
     * the server set on a player (hurtMarked) and its attributes go to that player's own client too.
     */
    public void sendChanges() {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (entity.position().distanceToSqr(sentPosition) > 0 || entity.getYRot() != sentYaw || entity.getXRot() != sentPitch) {
            sentPosition = entity.position();
            sentYaw = entity.getYRot();
            sentPitch = entity.getXRot();
            for (ServerPlayer player : level.players()) {
                if (player != entity && player.connection != null) player.connection.send(new ClientboundTeleportEntityPacket(entity));
            }
        }
        // The synced values that changed (its entity data packet) go to the clients that see it: the host's client's copy.
        if (entity.getEntityData().isDirty()) {
            SynchedEntityData changed = entity.getEntityData().packDirty();
            Entity copy = level.clientCopy(entity);
            if (copy != null) copy.getEntityData().assignValues(changed);
        }
        // The synced attributes that changed go to the other players and to the player's own client.
        if (entity instanceof LivingEntity living && !living.getAttributesToSync().isEmpty()) {
            for (ServerPlayer player : level.players()) {
                if (player.connection != null) player.connection.send(new ClientboundUpdateAttributesPacket(entity.getId(), living.getAttributesToSync()));
            }
            living.getAttributesToSync().clear();
        }
        // Its riders, when they changed, go to the other players.
        if (!entity.getPassengers().equals(sentPassengers)) {
            sentPassengers = List.copyOf(entity.getPassengers());
            host.Host.log("[net] S->C set_passengers " + entity.getId() + " " + sentPassengers.stream().map(Entity::getId).toList());
            for (ServerPlayer player : level.players()) {
                if (player != entity && player.connection != null) player.connection.send(new ClientboundSetPassengersPacket(entity));
            }
        }
        Vec3 movement = entity.getDeltaMovement();
        if (entity.hurtMarked) {
            entity.hurtMarked = false;
            if (entity instanceof ServerPlayer own && own.connection != null) own.connection.send(new ClientboundSetEntityMotionPacket(entity));
        }
        if (movement.x != sentMovement.x || movement.y != sentMovement.y || movement.z != sentMovement.z) {
            sentMovement = movement;
            for (ServerPlayer player : level.players()) {
                if (player != entity && player.connection != null) player.connection.send(new ClientboundSetEntityMotionPacket(entity));
            }
        }
    }

    /** The player starts seeing the entity: it is sent to the player's client, a living one with all its synced attributes. */
    public void addPairing(ServerPlayer player) {
        player.connection.send(entity.getAddEntityPacket(this));
        if (entity instanceof LivingEntity living) player.connection.send(new ClientboundUpdateAttributesPacket(entity.getId(), living.getSyncableAttributes()));
    }

    /** The player sees the entity no more: its client takes it out of its level. */
    public void removePairing(ServerPlayer player) {
        host.Host.log("[net] S->C remove_entities " + entity.getId());
        player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
    }
}
