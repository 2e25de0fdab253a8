/*
 * A living entity's free orientation while a ride rolls it: a rotation matrix that replaces its
 * yaw and pitch while active. It starts from the entity's yaw and pitch when activated, is set
 * from the network, and keeps the last tick's value for rendering between ticks.
 */
package local.irochibattle.cobble.api.orientation

import net.minecraft.world.entity.LivingEntity

import org.joml.Matrix3f
import org.joml.Quaternionf
import org.joml.Vector3f

class OrientationController(val entity: LivingEntity) {
    var active = false
    val isActive get() = active

    var orientation: Matrix3f? = null
    private var previous: Matrix3f? = null

    val yaw get() = angles().y
    val pitch get() = angles().x
    val roll get() = angles().z

    /** Euler angles in degrees, x pitch, y yaw, z roll. */
    private fun angles(): Vector3f {
        val angles = orientation?.getEulerAnglesYXZ(Vector3f()) ?: return Vector3f()
        return Vector3f(Math.toDegrees(angles.x.toDouble()).toFloat(), -Math.toDegrees(angles.y.toDouble()).toFloat(), Math.toDegrees(angles.z.toDouble()).toFloat())
    }

    fun tick() {
        if (!active) {
            orientation = null
            previous = null
            return
        }
        val current = orientation ?: Matrix3f().rotationYXZ(
            Math.toRadians(-entity.yRot.toDouble()).toFloat(), Math.toRadians(entity.xRot.toDouble()).toFloat(), 0f,
        ).also { orientation = it }
        previous = Matrix3f(current)
    }

    fun reset() {
        active = false
        orientation = null
        previous = null
    }

    fun getRenderOrientation(partialTicks: Float): Quaternionf {
        val current = orientation?.getNormalizedRotation(Quaternionf()) ?: return Quaternionf()
        val last = previous?.getNormalizedRotation(Quaternionf()) ?: return current
        return last.slerp(current, partialTicks)
    }
}
