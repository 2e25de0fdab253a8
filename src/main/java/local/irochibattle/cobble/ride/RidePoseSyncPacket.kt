/*
 * Carries one entity's ride pose to the client. encode writes the entity id as a VarInt and then
 * the PoseType enum, and decode must read them back in that same order. Handler looks the entity
 * up in the client level and stores the pose in its ride data.
 */
package local.irochibattle.cobble.ride

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.api.net.ClientNetworkPacketHandler
import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.entity.PoseType
import local.irochibattle.cobble.entity.pokemon.getRideData
import local.irochibattle.cobble.rideNetResource

import net.minecraft.client.Minecraft
import net.minecraft.network.RegistryFriendlyByteBuf

class RidePoseSyncPacket(
    val entityId: Int,
    val poseType: PoseType
) : NetworkPacket<RidePoseSyncPacket> {

    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(this.entityId)
        buffer.writeEnum(this.poseType)
    }

    companion object {

        val ID = rideNetResource("pose_sync")

        fun decode(buffer: RegistryFriendlyByteBuf): RidePoseSyncPacket {
            return RidePoseSyncPacket(buffer.readVarInt(), buffer.readEnum(PoseType::class.java))
        }

    }

    object Handler : ClientNetworkPacketHandler<RidePoseSyncPacket> {

        override fun handle(packet: RidePoseSyncPacket, client: Minecraft) {
            // Does nothing when no level is loaded, when the id is unknown on the client, or when
            // the entity is not a PixelmonEntity.
            val entity = client.level?.getEntity(packet.entityId) as? PixelmonEntity ?: return
            entity.getRideData().poseType = packet.poseType
        }

    }

}
