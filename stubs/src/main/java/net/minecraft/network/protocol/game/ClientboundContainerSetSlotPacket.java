/* Stand-in for Minecraft's ClientboundContainerSetSlotPacket: one slot's stack of a menu. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
    /** The id as a byte, the state id as a var-int, the slot as a short, then the stack. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundContainerSetSlotPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeByte(packet.containerId);
                FriendlyByteBuf.writeVarInt(buffer, packet.stateId);
                buffer.writeShort(packet.slot);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, packet.itemStack);
            },
            buffer -> new ClientboundContainerSetSlotPacket(buffer.readByte(), FriendlyByteBuf.readVarInt(buffer),
                    buffer.readShort(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer)));

    private final int containerId;
    private final int stateId;
    private final int slot;
    private final ItemStack itemStack;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        this.itemStack = itemStack;
    }

    public int getContainerId() {
        return containerId;
    }

    public int getStateId() {
        return stateId;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return itemStack;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleContainerSetSlot(this);
    }
}
