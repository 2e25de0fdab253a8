/* Stand-in for Minecraft's ServerboundPlayerCommandPacket: the client tells the server its player pressed or released the sneak key. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class ServerboundPlayerCommandPacket implements Packet<ServerGamePacketListenerImpl> {
    private final int id;
    private final Action action;

    public ServerboundPlayerCommandPacket(Entity entity, Action action) {
        this.id = entity.getId();
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handlePlayerCommand(this);
    }

    public enum Action {
        PRESS_SHIFT_KEY, RELEASE_SHIFT_KEY
    }
}
