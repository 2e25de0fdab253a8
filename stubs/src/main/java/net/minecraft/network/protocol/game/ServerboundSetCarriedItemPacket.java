/* Stand-in for Minecraft's ServerboundSetCarriedItemPacket: the client tells the server which hotbar slot its player selected. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerboundSetCarriedItemPacket implements Packet<ServerGamePacketListenerImpl> {
    private final int slot;

    public ServerboundSetCarriedItemPacket(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleSetCarriedItem(this);
    }
}
