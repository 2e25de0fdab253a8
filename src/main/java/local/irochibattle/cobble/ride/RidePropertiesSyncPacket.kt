/*
 * Sends the whole map of riding properties, keyed by string, to a client and installs it there. On
 * the wire there is a VarInt count, then for each entry a UTF key followed by that entry's own
 * property encoding. decode reads in exactly this order and fills a HashMap sized to the count.
 * Handler then hands the map to RideRegistry, unless the skip condition applies.
 */
package local.irochibattle.cobble.ride

import java.util.HashMap

import local.irochibattle.cobble.api.net.ClientNetworkPacketHandler
import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.api.riding.RidingProperties
import local.irochibattle.cobble.rideNetResource

import net.minecraft.client.Minecraft
import net.minecraft.network.RegistryFriendlyByteBuf

class RidePropertiesSyncPacket(val properties: Map<String, RidingProperties>) : NetworkPacket<RidePropertiesSyncPacket> {

    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(this.properties.size)
        this.properties.forEach { (key, value) ->
            buffer.writeUtf(key)
            value.encode(buffer)
        }
    }

    companion object {

        val ID = rideNetResource("properties_sync")

        fun decode(buffer: RegistryFriendlyByteBuf): RidePropertiesSyncPacket {
            val size = buffer.readVarInt()
            val map = HashMap<String, RidingProperties>(size)
            repeat(size) {
                // If the stream holds a duplicate key, the last value read wins.
                map[buffer.readUtf()] = RidingProperties.decode(buffer)
            }
            return RidePropertiesSyncPacket(map)
        }

    }

    object Handler : ClientNetworkPacketHandler<RidePropertiesSyncPacket> {

        override fun handle(packet: RidePropertiesSyncPacket, client: Minecraft) {
            /* 싱글플레이에서는 내장 서버와 레지스트리를 공유하므로, 키 목록이 이미 같으면
               다시 설정하지 않아 불필요한 generation 증가와 캐시 비우기를 건너뛴다. */
            if (client.isLocalServer && RideRegistry.all().keys == packet.properties.keys) {
                return
            }
            // set swaps the map, clears the per-form cache and increments generation.
            RideRegistry.set(packet.properties)
        }

    }

}
