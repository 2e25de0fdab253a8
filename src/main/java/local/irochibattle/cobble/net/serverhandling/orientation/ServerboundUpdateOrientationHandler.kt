/*
 * Sets the driven mount's orientation and passes it on to the players tracking the mount.
 */
package local.irochibattle.cobble.net.serverhandling.orientation

import local.irochibattle.cobble.api.net.ServerNetworkPacketHandler
import local.irochibattle.cobble.net.messages.client.orientation.ClientboundUpdateOrientationPacket
import local.irochibattle.cobble.net.messages.server.orientation.ServerboundUpdateOrientationPacket
import local.irochibattle.cobble.net.serverhandling.drivenBy
import local.irochibattle.cobble.net.serverhandling.orient
import local.irochibattle.cobble.net.serverhandling.relay

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object ServerboundUpdateOrientationHandler : ServerNetworkPacketHandler<ServerboundUpdateOrientationPacket> {
    override fun handle(packet: ServerboundUpdateOrientationPacket, server: MinecraftServer, player: ServerPlayer) {
        // drivenBy returns null unless the id is the sender's own vehicle and the sender is its
        // controlling passenger. Other passengers, and players naming some other entity, change
        // nothing.
        val vehicle = drivenBy(player, packet.vehicleId) ?: return
        // The orientation is set on the server's copy first, so the server keeps the same
        // orientation that it relays.
        orient(vehicle, packet.orientation)
        // The sender is left out of the relay, and each receiving client also skips a mount it
        // controls itself.
        relay(vehicle, player, ClientboundUpdateOrientationPacket(vehicle.id, packet.orientation))
    }
}
