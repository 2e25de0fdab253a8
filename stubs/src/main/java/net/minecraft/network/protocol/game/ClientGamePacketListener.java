/* Stand-in for Minecraft's ClientGamePacketListener: what the client does with each game packet from the server. */
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void handleOpenScreen(ClientboundOpenScreenPacket packet);

    void handleContainerContent(ClientboundContainerSetContentPacket packet);

    void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet);

    void handleContainerSetData(ClientboundContainerSetDataPacket packet);

    void handleContainerClose(ClientboundContainerClosePacket packet);

    void handleAddEntity(ClientboundAddEntityPacket packet);
}
