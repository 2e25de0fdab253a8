/* Stand-in for Minecraft's ServerCommonPacketListenerImpl: every packet the server sends a player leaves through send. */
package net.minecraft.server.network;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;

public abstract class ServerCommonPacketListenerImpl {
    /** The client's end of the connection, linked by the host. */
    public ClientCommonPacketListenerImpl remote;
    /** The channel under both ends, linked by the host. */
    public Connection connection;

    public void send(Packet<?> packet) {
        send(packet, null);
    }

    /** The packet crosses to the client's end, which handles it, while the connection is open; a closed one delivers nothing. */
    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet, PacketSendListener listener) {
        if (connection.isConnected()) {
            ((Packet<ClientCommonPacketListenerImpl>) packet).handle(remote);
        }
    }
}
