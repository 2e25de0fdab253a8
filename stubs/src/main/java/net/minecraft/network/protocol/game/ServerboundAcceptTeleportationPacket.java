/* Stand-in for Minecraft's ServerboundAcceptTeleportationPacket: the client took the server's teleport of this id. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundAcceptTeleportationPacket(int id) implements Packet<ServerGamePacketListenerImpl> {
    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleAcceptTeleportPacket(this);
    }
}
