/* Stand-in for Minecraft's ClientboundTeleportEntityPacket: an entity's new place and facing, sent to the client. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final double x, y, z;
    /**
     * The rotations stay floats here; Minecraft stores each as a byte of 1/256 turn and also sends
     * onGround.
     */
    private final float yRot, xRot;

    public ClientboundTeleportEntityPacket(Entity entity) {
        id = entity.getId();
        x = entity.getX();
        y = entity.getY();
        z = entity.getZ();
        yRot = entity.getYRot();
        xRot = entity.getXRot();
    }

    public int getId() {
        return id;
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

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleTeleportEntity(this);
    }
}
