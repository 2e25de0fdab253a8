/*
 * Server to client: the global bird settings (CobblemonRideSettings.bird).
 */
package local.irochibattle.cobble.net.messages.client.data

import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.api.riding.behaviour.types.air.BirdSettings
import local.irochibattle.cobble.rideNetResource

import net.minecraft.network.RegistryFriendlyByteBuf

class RideSettingsSyncPacket(val bird: BirdSettings) : NetworkPacket<RideSettingsSyncPacket> {
    override val id = ID

    /**
     * The packet body is only the settings' own encoding, with no id or length of its own.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) = bird.encode(buffer)

    companion object {
        val ID = rideNetResource("settings_sync")

        // A default BirdSettings reads its own fields back, so its encode and decode must keep the
        // same field order or the values will land in the wrong fields.
        fun decode(buffer: RegistryFriendlyByteBuf) = RideSettingsSyncPacket(BirdSettings().also { it.decode(buffer) })
    }
}
