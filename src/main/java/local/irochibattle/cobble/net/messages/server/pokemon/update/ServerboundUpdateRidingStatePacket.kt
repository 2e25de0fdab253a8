/*
 * Driver to server: the mount's riding state, encoded by RidingController when it changed.
 */
package local.irochibattle.cobble.net.messages.server.pokemon.update

import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.net.messages.readData
import local.irochibattle.cobble.net.messages.writeData
import local.irochibattle.cobble.rideNetResource

import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * The bytes are opaque here. The server decodes them into the mount's state with applyState, then
 * forwards the same array unchanged in a ClientboundUpdateRidingStatePacket.
 */
class ServerboundUpdateRidingStatePacket(val entityId: Int, val data: ByteArray) : NetworkPacket<ServerboundUpdateRidingStatePacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(entityId)
        // writeData puts the length first as a var-int, which tells readData how many bytes to
        // take.
        buffer.writeData(data)
    }

    companion object {
        val ID = rideNetResource("riding_state_update")

        /**
         * Reads the id, then the length-prefixed bytes, in the order encode wrote them.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = ServerboundUpdateRidingStatePacket(buffer.readVarInt(), buffer.readData())
    }
}
