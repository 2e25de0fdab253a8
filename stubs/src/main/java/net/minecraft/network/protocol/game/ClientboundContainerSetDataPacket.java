/* Stand-in for Minecraft's ClientboundContainerSetDataPacket: one data value of a menu. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;

public class ClientboundContainerSetDataPacket implements Packet<ClientGamePacketListener> {
    /** The id as a byte, then the data id and value as shorts. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundContainerSetDataPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeByte(packet.containerId);
                buffer.writeShort(packet.id);
                buffer.writeShort(packet.value);
            },
            buffer -> new ClientboundContainerSetDataPacket(buffer.readUnsignedByte(), buffer.readShort(), buffer.readShort()));

    private final int containerId;
    private final int id;
    private final int value;

    public ClientboundContainerSetDataPacket(int containerId, int id, int value) {
        this.containerId = containerId;
        this.id = id;
        this.value = value;
    }

    public int getContainerId() {
        return containerId;
    }

    public int getId() {
        return id;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleContainerSetData(this);
    }
}
