/*
 * Rider to server: get off, the driver's input (x right, y up, z forward), and the rider's look
 * and eye position on the seat.
 */
package local.irochibattle.cobble.net.messages.server.riding

import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.net.messages.readVec
import local.irochibattle.cobble.net.messages.readVector
import local.irochibattle.cobble.net.messages.writeVec
import local.irochibattle.cobble.net.messages.writeVector
import local.irochibattle.cobble.rideNetResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.world.phys.Vec3

import org.joml.Vector3f

/**
 * There is no body, because the packet itself is the request. The server acts only when the
 * sender's vehicle is a Pixelmon entity.
 */
class DismountPokemonPacket : NetworkPacket<DismountPokemonPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {}

    companion object {
        val ID = rideNetResource("dismount")

        fun decode(buffer: RegistryFriendlyByteBuf) = DismountPokemonPacket()
    }
}

/**
 * There is no entity id. The server stores the input on the sending player and relays it under
 * that player's id, so a mount finds it through its controlling passenger.
 */
class ServerboundUpdateDriverInputPacket(val input: Vector3f) : NetworkPacket<ServerboundUpdateDriverInputPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) = buffer.writeVector(input)

    companion object {
        val ID = rideNetResource("driver_input_update")

        fun decode(buffer: RegistryFriendlyByteBuf) = ServerboundUpdateDriverInputPacket(buffer.readVector())
    }
}

/**
 * xRot and yRot are the rider's look angles as floats, and eyePos is three doubles. The server
 * stores all three on the sending player.
 */
class ServerboundUpdateRiderRotationPacket(val xRot: Float, val yRot: Float, val eyePos: Vec3) : NetworkPacket<ServerboundUpdateRiderRotationPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeFloat(xRot)
        buffer.writeFloat(yRot)
        buffer.writeVec(eyePos)
    }

    companion object {
        val ID = rideNetResource("rider_rotation")

        /**
         * Reads xRot before yRot, as encode writes them. Swapping the two reads would exchange
         * pitch and yaw without any error.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = ServerboundUpdateRiderRotationPacket(buffer.readFloat(), buffer.readFloat(), buffer.readVec())
    }
}
