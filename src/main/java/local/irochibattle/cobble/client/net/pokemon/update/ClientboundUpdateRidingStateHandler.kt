/*
 * Applies a mount's riding state, unless this client drives it (its own state leads).
 */
package local.irochibattle.cobble.client.net.pokemon.update

import local.irochibattle.cobble.api.net.ClientNetworkPacketHandler
import local.irochibattle.cobble.net.messages.client.pokemon.update.ClientboundUpdateRidingStatePacket
import local.irochibattle.cobble.net.serverhandling.applyState

import net.minecraft.client.Minecraft

object ClientboundUpdateRidingStateHandler : ClientNetworkPacketHandler<ClientboundUpdateRidingStatePacket> {
    override fun handle(packet: ClientboundUpdateRidingStatePacket, client: Minecraft) = applyState(client.level?.getEntity(packet.entityId)?.takeIf { !it.isControlledByLocalInstance }, packet.data)
}
