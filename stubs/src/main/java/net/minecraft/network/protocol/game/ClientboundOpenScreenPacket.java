/* Stand-in for Minecraft's ClientboundOpenScreenPacket: the server opened a menu of a type, with its id and title. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

public class ClientboundOpenScreenPacket implements Packet<ClientGamePacketListener> {
    /** The id as a var-int, the type by its network id, then the title. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundOpenScreenPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                FriendlyByteBuf.writeVarInt(buffer, packet.containerId);
                FriendlyByteBuf.writeVarInt(buffer, packet.type.networkId);
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, packet.title);
            },
            buffer -> new ClientboundOpenScreenPacket(FriendlyByteBuf.readVarInt(buffer),
                    MenuType.BY_ID.get(FriendlyByteBuf.readVarInt(buffer)), ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer)));

    private final int containerId;
    private final MenuType<?> type;
    private final Component title;

    public ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title) {
        this.containerId = containerId;
        this.type = type;
        this.title = title;
    }

    public int getContainerId() {
        return containerId;
    }

    public MenuType<?> getType() {
        return type;
    }

    public Component getTitle() {
        return title;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleOpenScreen(this);
    }
}
