/*
 * Builds the packets the client sends about its ride.
 */
package local.irochibattle.cobble.ride

import local.irochibattle.cobble.net.messages.server.orientation.ServerboundUpdateOrientationPacket
import local.irochibattle.cobble.net.messages.server.riding.ServerboundUpdateDriverInputPacket
import local.irochibattle.cobble.net.messages.server.riding.ServerboundUpdateRiderRotationPacket

import net.minecraft.world.phys.Vec3

import org.joml.Matrix3f
import org.joml.Vector3f

/**
 * Each factory only builds a serverbound packet from its arguments and returns it; nothing is sent
 * here, so the caller chooses when and how to send.
 */
object RideNetFactory {
    /**
     * A null orientation is passed through as null, not replaced with an identity matrix.
     */
    fun serverOrientation(vehicleId: Int, orientation: Matrix3f?) = ServerboundUpdateOrientationPacket(vehicleId, orientation)

    fun serverDriverInput(input: Vector3f) = ServerboundUpdateDriverInputPacket(input)

    /**
     * Both angles go into the packet as given, with no conversion to radians.
     */
    fun serverRiderRotation(xRot: Float, yRot: Float, eyePos: Vec3) = ServerboundUpdateRiderRotationPacket(xRot, yRot, eyePos)
}
