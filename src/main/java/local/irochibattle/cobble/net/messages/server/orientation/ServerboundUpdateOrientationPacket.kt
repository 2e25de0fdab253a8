/*
 * Driver to server: the orientation of the mount it drives (null when it stopped rolling).
 */
package local.irochibattle.cobble.net.messages.server.orientation

import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.net.messages.readOrientation
import local.irochibattle.cobble.net.messages.writeOrientation
import local.irochibattle.cobble.rideNetResource

import net.minecraft.network.RegistryFriendlyByteBuf

import org.joml.Matrix3f

/**
 * The server uses vehicleId only through drivenBy. The packet is dropped unless the id is the
 * sender's own vehicle and the sender is its controlling passenger.
 */
class ServerboundUpdateOrientationPacket(val vehicleId: Int, val orientation: Matrix3f?) : NetworkPacket<ServerboundUpdateOrientationPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(vehicleId)
        // A null orientation is written as just a false flag. The server passes the null on, and
        // each client that receives it sets the orientation to null and turns that mount's
        // orientation controller off.
        buffer.writeOrientation(orientation)
    }

    companion object {
        val ID = rideNetResource("orientation_update")

        /**
         * Reads the var-int id, then the flagged matrix, in the order encode wrote them.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = ServerboundUpdateOrientationPacket(buffer.readVarInt(), buffer.readOrientation())
    }
}
