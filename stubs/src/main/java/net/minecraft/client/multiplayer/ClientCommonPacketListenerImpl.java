/* Stand-in for Minecraft's ClientCommonPacketListenerImpl: every client packet leaves through send. */
package net.minecraft.client.multiplayer;

import host.Network;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public abstract class ClientCommonPacketListenerImpl {
    /** The integrated server's end of the connection, linked by the host. */
    public ServerGamePacketListenerImpl remote;
    /** The channel under both ends, linked by the host. */
    public Connection connection;

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        ((Packet<ServerGamePacketListenerImpl>) packet).handle(remote);
    }

    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        Network.send(packet.payload(), true);
    }
}
