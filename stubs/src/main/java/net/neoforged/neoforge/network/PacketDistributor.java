/* Stand-in for NeoForge's PacketDistributor: payloads leave through the player's connection. */
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload));
        for (CustomPacketPayload more : payloads) {
            Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(more));
        }
    }

    /**
     * This stub sends each payload as a separate packet, whereas NeoForge bundles several payloads
     * into one bundle packet.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
        for (CustomPacketPayload more : payloads) {
            player.connection.send(new ClientboundCustomPayloadPacket(more));
        }
    }
}
