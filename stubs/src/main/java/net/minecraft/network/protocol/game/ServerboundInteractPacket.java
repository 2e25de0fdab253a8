/* Stand-in for Minecraft's ServerboundInteractPacket: the client's player attacks the entity of this id. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

/**
 * Only attacks can be built here; Minecraft's packet can also carry an interaction with a hand.
 */
public class ServerboundInteractPacket implements Packet<ServerGamePacketListenerImpl> {
    private final int entityId;
    private final boolean usingSecondaryAction;

    private ServerboundInteractPacket(int entityId, boolean usingSecondaryAction) {
        this.entityId = entityId;
        this.usingSecondaryAction = usingSecondaryAction;
    }

    public static ServerboundInteractPacket createAttackPacket(Entity entity, boolean usingSecondaryAction) {
        return new ServerboundInteractPacket(entity.getId(), usingSecondaryAction);
    }

    public int getEntityId() {
        return entityId;
    }

    public boolean isUsingSecondaryAction() {
        return usingSecondaryAction;
    }

    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleInteract(this);
    }
}
