/*
 * Carries a Pixelmon entity's ride stamina and per-stat boosts to the client and applies them
 * there. encode writes the entity id, the stamina, the boost count and then each stat/value pair,
 * and decode reads them back in the same order. Handler finds the entity in the client level and
 * writes the values into its ride data, and into its riding state while it has passengers.
 */
package local.irochibattle.cobble.ride

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity
import local.irochibattle.cobble.api.net.ClientNetworkPacketHandler
import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.api.riding.stats.RidingStat
import local.irochibattle.cobble.entity.pokemon.getRideData
import local.irochibattle.cobble.entity.pokemon.getRidingController
import local.irochibattle.cobble.rideNetResource
import net.minecraft.client.Minecraft
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class RideEntitySyncPacket(
    val entityId: Int,
    val stamina: Float,
    val boosts: Map<RidingStat, Float>
) : NetworkPacket<RideEntitySyncPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(entityId)
        buffer.writeFloat(stamina)
        // The count goes ahead of the pairs so decode knows how many to read, so any change here
        // must be mirrored in decode.
        buffer.writeVarInt(boosts.size)
        boosts.forEach { (stat, value) ->
            buffer.writeEnum(stat)
            buffer.writeFloat(value)
        }
    }

    companion object {
        val ID: ResourceLocation = rideNetResource("entity_sync")

        fun decode(buffer: RegistryFriendlyByteBuf): RideEntitySyncPacket {
            val entityId = buffer.readVarInt()
            val stamina = buffer.readFloat()
            val size = buffer.readVarInt()
            // The map is presized with the decoded count. A count of zero yields an empty boost
            // map.
            val boosts = HashMap<RidingStat, Float>(size)
            repeat(size) {
                boosts.put(buffer.readEnum(RidingStat::class.java), buffer.readFloat())
            }
            return RideEntitySyncPacket(entityId, stamina, boosts)
        }
    }

    object Handler : ClientNetworkPacketHandler<RideEntitySyncPacket> {
        override fun handle(packet: RideEntitySyncPacket, client: Minecraft) {
            // Returns without effect when there is no level or the id does not resolve to a
            // PixelmonEntity.
            val entity = client.level?.getEntity(packet.entityId) as? PixelmonEntity ?: return
            val data = entity.getRideData()
            data.rideStamina = packet.stamina
            // The received map replaces the previous boosts entirely rather than merging with
            // them.
            data.rideBoosts = packet.boosts
            // While the entity is ridden, also mirror the synced stamina into the riding state.
            if (entity.passengers.isNotEmpty()) {
                entity.getRidingController()?.context?.state?.stamina?.set(packet.stamina, console = true)
            }
        }
    }
}
