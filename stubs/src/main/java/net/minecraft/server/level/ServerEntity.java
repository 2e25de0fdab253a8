/* Stand-in for Minecraft's ServerEntity: the server's tracker of one entity, which sends the entity to the players that see it. */
package net.minecraft.server.level;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ServerEntity {
    public final Entity entity;
    private Vec3 sentMovement = Vec3.ZERO;

    public ServerEntity(Entity entity) {
        this.entity = entity;
    }

    /** Sends the entity's new motion, when it changed, to the other players of its level. */
    public void sendChanges() {
        Vec3 movement = entity.getDeltaMovement();
        if (movement.x == sentMovement.x && movement.y == sentMovement.y && movement.z == sentMovement.z
                || !(entity.level() instanceof ServerLevel level)) return;
        sentMovement = movement;
        for (ServerPlayer player : level.players()) {
            if (player != entity) player.connection.send(new ClientboundSetEntityMotionPacket(entity));
        }
    }

    /** The player starts seeing the entity: it is sent to the player's client. */
    public void addPairing(ServerPlayer player) {
        player.connection.send(entity.getAddEntityPacket(this));
    }
}
