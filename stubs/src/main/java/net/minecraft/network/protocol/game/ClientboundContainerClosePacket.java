/* Stand-in for Minecraft's ClientboundContainerClosePacket: the server closed the menu with this id. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;

public class ClientboundContainerClosePacket implements Packet<ClientGamePacketListener> {
    /** The id as a byte. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundContainerClosePacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeByte(packet.containerId),
            buffer -> new ClientboundContainerClosePacket(buffer.readUnsignedByte()));

    private final int containerId;

    public ClientboundContainerClosePacket(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleContainerClose(this);
    }
}
