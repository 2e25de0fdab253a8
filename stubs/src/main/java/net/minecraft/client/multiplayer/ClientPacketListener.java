/* Stand-in for Minecraft's ClientPacketListener: the client's play connection. */
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;

public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    public Connection getConnection() {
        return connection;
    }

    public void sendCommand(String command) {
        send(new ServerboundChatCommandPacket(command));
    }

    public void sendChat(String message) {
        send(new ServerboundChatPacket(message));
    }
}
