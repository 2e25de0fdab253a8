/*
 * Applies the global bird settings the server sent.
 */
package local.irochibattle.cobble.client.net.data

import local.irochibattle.cobble.CobblemonRideSettings
import local.irochibattle.cobble.api.net.ClientNetworkPacketHandler
import local.irochibattle.cobble.net.messages.client.data.RideSettingsSyncPacket

import net.minecraft.client.Minecraft

/**
 * Replaces the whole BirdSettings object with the one decoded from the packet, so later reads of
 * CobblemonRideSettings.bird on this client see the server's values.
 */
object RideSettingsSyncHandler : ClientNetworkPacketHandler<RideSettingsSyncPacket> {
    override fun handle(packet: RideSettingsSyncPacket, client: Minecraft) {
        CobblemonRideSettings.bird = packet.bird
    }
}
