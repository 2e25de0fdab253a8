/*
 * Server to client: a mount's riding state as its driver encoded it.
 */
package local.irochibattle.cobble.net.messages.client.pokemon.update

import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.net.messages.readData
import local.irochibattle.cobble.net.messages.writeData
import local.irochibattle.cobble.rideNetResource

import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * The data bytes are passed through unread. Each receiver decodes them into the mount's own riding
 * state, so the bytes parse only if that state reads the same layout its driver wrote.
 */
class ClientboundUpdateRidingStatePacket(val entityId: Int, val data: ByteArray) : NetworkPacket<ClientboundUpdateRidingStatePacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(entityId)
        buffer.writeData(data)
    }

    companion object {
        val ID = rideNetResource("riding_state")

        /**
         * Reads in the order encode writes: the var-int entity id, then the var-int length
         * followed by that many bytes.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = ClientboundUpdateRidingStatePacket(buffer.readVarInt(), buffer.readData())
    }
}
