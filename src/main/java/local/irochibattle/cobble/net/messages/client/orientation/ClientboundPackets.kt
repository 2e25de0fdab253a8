/*
 * Server to client: a mount's orientation (null when it stopped rolling), and a rider's driver
 * input, relayed from the player who sent them.
 */
package local.irochibattle.cobble.net.messages.client.orientation

import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.net.messages.readOrientation
import local.irochibattle.cobble.net.messages.readVector
import local.irochibattle.cobble.net.messages.writeOrientation
import local.irochibattle.cobble.net.messages.writeVector
import local.irochibattle.cobble.rideNetResource

import net.minecraft.network.RegistryFriendlyByteBuf

import org.joml.Matrix3f
import org.joml.Vector3f

/**
 * The entity id names the mount. A null orientation makes each receiving client set the mount's
 * controller orientation to null and turn it off, through orient.
 */
class ClientboundUpdateOrientationPacket(val entityId: Int, val orientation: Matrix3f?) : NetworkPacket<ClientboundUpdateOrientationPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(entityId)
        buffer.writeOrientation(orientation)
    }

    companion object {
        val ID = rideNetResource("orientation")

        /**
         * Reads in the order encode writes: the var-int id, then the flag and, when the flag is
         * set, nine floats.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = ClientboundUpdateOrientationPacket(buffer.readVarInt(), buffer.readOrientation())
    }
}

/**
 * Here entityId names the rider player, not the mount. The receiver stores input on that player,
 * and its mount reads it through its controlling passenger.
 */
class ClientboundUpdateDriverInputPacket(val entityId: Int, val input: Vector3f) : NetworkPacket<ClientboundUpdateDriverInputPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(entityId)
        buffer.writeVector(input)
    }

    companion object {
        val ID = rideNetResource("driver_input")

        /**
         * Reads the var-int player id, then three floats in x, y, z order, as written.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = ClientboundUpdateDriverInputPacket(buffer.readVarInt(), buffer.readVector())
    }
}
