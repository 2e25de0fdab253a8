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

    /** The packet crosses to the server's end while the connection is open; a closed one sends nothing. */
    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        if (!connection.isConnected()) {
            return;
        }
        ((Packet<ServerGamePacketListenerImpl>) packet).handle(remote);
    }

    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        Network.send(packet.payload(), true);
    }
}
