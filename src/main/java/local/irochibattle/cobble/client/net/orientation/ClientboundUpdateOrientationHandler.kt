/*
 * Applies a mount's orientation, unless this client drives it (its own orientation leads).
 */
package local.irochibattle.cobble.client.net.orientation

import local.irochibattle.cobble.api.net.ClientNetworkPacketHandler
import local.irochibattle.cobble.net.messages.client.orientation.ClientboundUpdateOrientationPacket
import local.irochibattle.cobble.net.serverhandling.orient

import net.minecraft.client.Minecraft

object ClientboundUpdateOrientationHandler : ClientNetworkPacketHandler<ClientboundUpdateOrientationPacket> {
    /**
     * With no level, an unknown id, or an entity this client controls, orient receives null and
     * does nothing, so a driver keeps its own orientation. A null orientation clears the
     * controller and turns it off.
     */
    override fun handle(packet: ClientboundUpdateOrientationPacket, client: Minecraft) = orient(client.level?.getEntity(packet.entityId)?.takeIf { !it.isControlledByLocalInstance }, packet.orientation)
}
