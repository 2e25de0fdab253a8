/*
 * Takes the driver's riding state for its mount and passes it on to the players tracking it.
 */
package local.irochibattle.cobble.net.serverhandling.pokemon.update

import local.irochibattle.cobble.api.net.ServerNetworkPacketHandler
import local.irochibattle.cobble.net.messages.client.pokemon.update.ClientboundUpdateRidingStatePacket
import local.irochibattle.cobble.net.messages.server.pokemon.update.ServerboundUpdateRidingStatePacket
import local.irochibattle.cobble.net.serverhandling.applyState
import local.irochibattle.cobble.net.serverhandling.drivenBy
import local.irochibattle.cobble.net.serverhandling.relay

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object ServerboundUpdateRidingStateHandler : ServerNetworkPacketHandler<ServerboundUpdateRidingStatePacket> {
    override fun handle(packet: ServerboundUpdateRidingStatePacket, server: MinecraftServer, player: ServerPlayer) {
        // The same drivenBy check applies, so only the mount's controlling passenger can set its
        // riding state.
        val vehicle = drivenBy(player, packet.entityId) ?: return
        // If the vehicle has no riding controller, context or state, applyState returns without
        // decoding, but the relay below is still sent.
        applyState(vehicle, packet.data)
        // The sender's original bytes are forwarded, not a new encoding of the server's state, to
        // each tracker except the sender.
        relay(vehicle, player, ClientboundUpdateRidingStatePacket(vehicle.id, packet.data))
    }
}
