/* Stand-in for Minecraft's ServerboundContainerClickPacket: a click on a menu's slot, with the stacks the client now expects. */
package net.minecraft.network.protocol.game;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

public class ServerboundContainerClickPacket implements Packet<ServerGamePacketListenerImpl> {
    /** Id (byte), state id (var-int), slot (short), button (byte), click type (var-int), the changed slots, then the carried stack. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundContainerClickPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeByte(packet.containerId);
                FriendlyByteBuf.writeVarInt(buffer, packet.stateId);
                buffer.writeShort(packet.slotNum);
                buffer.writeByte(packet.buttonNum);
                FriendlyByteBuf.writeVarInt(buffer, packet.clickType.ordinal());
                FriendlyByteBuf.writeVarInt(buffer, packet.changedSlots.size());
                packet.changedSlots.forEach((slot, stack) -> {
                    buffer.writeShort(slot);
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack);
                });
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, packet.carriedItem);
            },
            buffer -> {
                int containerId = buffer.readByte();
                int stateId = FriendlyByteBuf.readVarInt(buffer);
                int slot = buffer.readShort();
                int button = buffer.readByte();
                ClickType type = ClickType.values()[FriendlyByteBuf.readVarInt(buffer)];
                Map<Integer, ItemStack> changed = new LinkedHashMap<>();
                // Any count is read here; Minecraft's codec refuses more than 128 changed slots.
                for (int count = FriendlyByteBuf.readVarInt(buffer); count > 0; count--) {
                    changed.put((int) buffer.readShort(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
                }
                return new ServerboundContainerClickPacket(containerId, stateId, slot, button, type,
                        ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer), changed);
            });

    private final int containerId;
    private final int stateId;
    private final int slotNum;
    private final int buttonNum;
    private final ClickType clickType;
    private final ItemStack carriedItem;
    private final Map<Integer, ItemStack> changedSlots;

    public ServerboundContainerClickPacket(int containerId, int stateId, int slotNum, int buttonNum, ClickType clickType,
            ItemStack carriedItem, Map<Integer, ItemStack> changedSlots) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slotNum = slotNum;
        this.buttonNum = buttonNum;
        this.clickType = clickType;
        this.carriedItem = carriedItem;
        this.changedSlots = Map.copyOf(changedSlots);
    }

    public int getContainerId() {
        return containerId;
    }

    public int getStateId() {
        return stateId;
    }

    public int getSlotNum() {
        return slotNum;
    }

    public int getButtonNum() {
        return buttonNum;
    }

    public ClickType getClickType() {
        return clickType;
    }

    public ItemStack getCarriedItem() {
        return carriedItem;
    }

    public Map<Integer, ItemStack> getChangedSlots() {
        return changedSlots;
    }

    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleContainerClick(this);
    }
}
