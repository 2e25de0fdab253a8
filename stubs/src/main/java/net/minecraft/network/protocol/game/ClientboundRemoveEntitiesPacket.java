/* Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: the entities the client is to take out of its level. */
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import net.minecraft.network.protocol.Packet;

public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    private final IntList entityIds;

    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this.entityIds = new IntArrayList(entityIds);
    }

    public IntList getEntityIds() {
        return entityIds;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleRemoveEntities(this);
    }
}
