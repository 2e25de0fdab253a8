/* Stand-in for Minecraft's ClientboundAddEntityPacket: an entity appears on the client, with its id, position and one data value. */
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final double x;
    private final double y;
    private final double z;
    private final int data;

    /**
     * This stub keeps only the id, UUID, block position and data value. Minecraft's packet also
     * carries the entity type, rotations, head yaw and velocity.
     */
    public ClientboundAddEntityPacket(Entity entity, int data, BlockPos pos) {
        this.id = entity.getId();
        this.uuid = entity.getUUID();
        this.x = pos.getX();
        this.y = pos.getY();
        this.z = pos.getZ();
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getData() {
        return data;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleAddEntity(this);
    }
}
