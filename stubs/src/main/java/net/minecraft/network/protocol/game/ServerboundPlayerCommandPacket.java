/* Stand-in for Minecraft's ServerboundPlayerCommandPacket: the client tells the server its player pressed or released the sneak key, started or stopped sprinting, or made its mount jump (with the jump's power). */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class ServerboundPlayerCommandPacket implements Packet<ServerGamePacketListenerImpl> {
    private final int id;
    private final Action action;
    private final int data;

    public ServerboundPlayerCommandPacket(Entity entity, Action action) {
        this(entity, action, 0);
    }

    public ServerboundPlayerCommandPacket(Entity entity, Action action, int data) {
        this.id = entity.getId();
        this.action = action;
        this.data = data;
    }

    public int getData() {
        return data;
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
        PRESS_SHIFT_KEY, RELEASE_SHIFT_KEY, START_SPRINTING, STOP_SPRINTING, START_RIDING_JUMP, STOP_RIDING_JUMP
    }
}
