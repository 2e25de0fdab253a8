/* Stand-in for Minecraft's ServerboundMovePlayerPacket: where the client's player now stands, or (Rot) where he looks, sent to the server. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListenerImpl> {
    private final double x, y, z;
    private final float yRot, xRot;
    private final boolean onGround, hasRot;

    public ServerboundMovePlayerPacket(double x, double y, double z, boolean onGround) {
        this(x, y, z, 0, 0, onGround, false);
    }

    protected ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround, boolean hasRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.onGround = onGround;
        this.hasRot = hasRot;
    }

    /** Where the client's player looks, sent while he rides. */
    public static class Rot extends ServerboundMovePlayerPacket {
        public Rot(float yRot, float xRot, boolean onGround) {
            super(0, 0, 0, yRot, xRot, onGround, true);
        }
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

    /** The look the packet carries, else the fallback. */
    public float getYRot(float fallback) {
        return hasRot ? yRot : fallback;
    }

    public float getXRot(float fallback) {
        return hasRot ? xRot : fallback;
    }

    public boolean isOnGround() {
        return onGround;
    }

    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleMovePlayer(this);
    }
}
