/* Stand-in for Minecraft's ClientPacketListener: the client's play connection and the players the server lists. */
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import host.Network;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;

public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    /** The Tab list by player id, as the server's player info updates fill it. */
    public final Map<UUID, PlayerInfo> listedPlayers = new LinkedHashMap<>();

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return listedPlayers.values();
    }

    /** The server registered the payload: both sides share the host's registrations. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return Network.REGISTERED.containsKey(type.id());
    }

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
