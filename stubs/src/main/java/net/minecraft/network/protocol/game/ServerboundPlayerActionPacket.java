/* Stand-in for Minecraft's ServerboundPlayerActionPacket: the player digs, drops or swaps hands, at a block and face. */
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * No sequence number is kept; Minecraft's packet also carries one for the server to acknowledge.
 */
public class ServerboundPlayerActionPacket implements Packet<ServerGamePacketListenerImpl> {
    private final Action action;
    private final BlockPos pos;
    private final Direction direction;

    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) {
        this.action = action;
        this.pos = pos;
        this.direction = direction;
    }

    public Action getAction() {
        return action;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getDirection() {
        return direction;
    }

    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handlePlayerAction(this);
    }

    public enum Action {
        START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, DROP_ALL_ITEMS, DROP_ITEM, RELEASE_USE_ITEM, SWAP_ITEM_WITH_OFFHAND
    }
}
