/*
 * What a form's ride data file says: its seats and, per riding style, the behaviour settings.
 * Read from JSON by RideRegistry's Gson and sent to clients with RidePropertiesSyncPacket; each
 * settings entry goes with its behaviour key, which picks the settings class on decode.
 */
package local.irochibattle.cobble.api.riding

import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourSettings
import local.irochibattle.cobble.api.riding.behaviour.RidingController

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class RidingProperties(
    val seats: List<Seat> = emptyList(),
    val behaviours: Map<RidingStyle, RidingBehaviourSettings>? = null,
) {
    fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(seats.size)
        seats.forEach { it.encode(buffer) }
        buffer.writeBoolean(behaviours != null)
        behaviours?.let { map ->
            buffer.writeVarInt(map.size)
            map.forEach { (style, settings) ->
                buffer.writeVarInt(style.ordinal)
                buffer.writeUtf(settings.key.toString())
                settings.encode(buffer)
            }
        }
    }

    companion object {
        fun decode(buffer: RegistryFriendlyByteBuf): RidingProperties {
            val seats = List(buffer.readVarInt()) { Seat.decode(buffer) }
            if (!buffer.readBoolean()) return RidingProperties(seats, null)
            val behaviours = LinkedHashMap<RidingStyle, RidingBehaviourSettings>()
            repeat(buffer.readVarInt()) {
                val style = RidingStyle.entries[buffer.readVarInt()]
                val key = ResourceLocation.parse(buffer.readUtf())
                val settings = RidingController.settings(key) ?: error("Unknown riding behaviour $key")
                settings.decode(buffer)
                behaviours[style] = settings
            }
            return RidingProperties(seats, behaviours)
        }
    }
}
