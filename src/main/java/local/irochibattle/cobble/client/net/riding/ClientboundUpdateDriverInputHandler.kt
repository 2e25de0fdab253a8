/*
 * Keeps another rider's driver input on that player, for its mount's animation.
 */
package local.irochibattle.cobble.client.net.riding

import local.irochibattle.cobble.api.net.ClientNetworkPacketHandler
import local.irochibattle.cobble.duck.PlayerDuck
import local.irochibattle.cobble.net.messages.client.orientation.ClientboundUpdateDriverInputPacket

import net.minecraft.client.Minecraft

object ClientboundUpdateDriverInputHandler : ClientNetworkPacketHandler<ClientboundUpdateDriverInputPacket> {
    /**
     * The id is the rider player's, since the server relays with player.id. The input is stored on
     * that player's PlayerDuck, where the mount's animation reads it through its controlling
     * passenger. Unknown ids are ignored.
     */
    override fun handle(packet: ClientboundUpdateDriverInputPacket, client: Minecraft) {
        (client.level?.getEntity(packet.entityId) as? PlayerDuck)?.driverInput = packet.input
    }
}
