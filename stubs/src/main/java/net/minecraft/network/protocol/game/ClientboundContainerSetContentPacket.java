/* Stand-in for Minecraft's ClientboundContainerSetContentPacket: every slot of a menu and the carried stack. */
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetContentPacket implements Packet<ClientGamePacketListener> {
    private static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> ITEMS =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list());
    /** The id as a byte, the state id as a var-int, the stacks, then the carried stack. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundContainerSetContentPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeByte(packet.containerId);
                FriendlyByteBuf.writeVarInt(buffer, packet.stateId);
                ITEMS.encode(buffer, packet.items);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, packet.carriedItem);
            },
            buffer -> new ClientboundContainerSetContentPacket(buffer.readUnsignedByte(), FriendlyByteBuf.readVarInt(buffer),
                    ITEMS.decode(buffer), ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer)));

    private final int containerId;
    private final int stateId;
    private final List<ItemStack> items;
    private final ItemStack carriedItem;

    public ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items, ItemStack carriedItem) {
        this.containerId = containerId;
        this.stateId = stateId;
        // This stub copies only the list, so the stacks and the carried stack stay the caller's
        // objects. Minecraft's constructor copies each stack and the carried one.
        this.items = List.copyOf(items);
        this.carriedItem = carriedItem;
    }

    public int getContainerId() {
        return containerId;
    }

    public int getStateId() {
        return stateId;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public ItemStack getCarriedItem() {
        return carriedItem;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleContainerContent(this);
    }
}
