/* Stand-in for Epic Fight's EpicFightNetworkManager: sends Epic Fight's payloads to players. */
package local.irochibattle.epicfight.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class EpicFightNetworkManager {
    private EpicFightNetworkManager() {
    }

    /** Sends the payload to the player and every other player on its server (each sees the player's entity). */
    public static void sendToAllPlayerTrackingThisEntityWithSelf(CustomPacketPayload packet, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, packet);
        if (player.server != null) {
            for (ServerPlayer other : player.server.getPlayerList().players) {
                if (other != player) {
                    PacketDistributor.sendToPlayer(other, packet);
                }
            }
        }
    }
}
