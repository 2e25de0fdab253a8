/* Stand-in for Minecraft's ClientboundCustomPayloadPacket: a mod payload to the client. */
package net.minecraft.network.protocol.common;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * This stub types the packet to the listener implementation, while Minecraft types it to
 * ClientCommonPacketListener.
 */
public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ClientCommonPacketListenerImpl> {
    @Override
    public void handle(ClientCommonPacketListenerImpl listener) {
        listener.handleCustomPayload(this);
    }
}
