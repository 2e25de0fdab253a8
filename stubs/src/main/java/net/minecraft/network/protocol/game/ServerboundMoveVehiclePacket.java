/* Stand-in for Minecraft's ServerboundMoveVehiclePacket: where the mount the client's player steers now stands and whether on the ground, sent to the server. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class ServerboundMoveVehiclePacket implements Packet<ServerGamePacketListenerImpl> {
    private final double x, y, z;
    private final float yRot, xRot;
    private final boolean onGround;

    public ServerboundMoveVehiclePacket(Entity vehicle) {
        this.x = vehicle.getX();
        this.y = vehicle.getY();
        this.z = vehicle.getZ();
        this.yRot = vehicle.getYRot();
        this.xRot = vehicle.getXRot();
        this.onGround = vehicle.onGround();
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

    public boolean onGround() {
        return onGround;
    }

    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleMoveVehicle(this);
    }
}
