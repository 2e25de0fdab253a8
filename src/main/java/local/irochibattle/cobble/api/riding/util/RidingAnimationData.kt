/*
 * Smoothed ride motion for animation, updated each client tick: world and local velocity, driver
 * input, rotation, rotation change and dive, each a spring that keeps its last values so a
 * value can be read interpolated and averaged over a few ticks.
 */
package local.irochibattle.cobble.api.riding.util

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.api.riding.behaviour.types.toLocal
import local.irochibattle.cobble.duck.PlayerDuck

import net.minecraft.util.Mth
import net.minecraft.world.phys.Vec3

class RidingAnimationData(val entity: PixelmonEntity) {

    /** Moves a share of the way to each new target and keeps the recent values. */
    class Spring(private val stiffness: Double = 0.5) {
        private val history = ArrayDeque<Vec3>()
        var value: Vec3 = Vec3.ZERO
            private set
        private var previous: Vec3 = Vec3.ZERO

        fun update(target: Vec3) {
            previous = value
            value = value.add(target.subtract(value).scale(stiffness))
            history.addFirst(value)
            while (history.size > 20) history.removeLast()
        }

        /** The value between the last two ticks, averaged over the last [ticks] ticks. */
        fun getInterpolated(partialTicks: Double, ticks: Int): Vec3 {
            val now = previous.lerp(value, partialTicks)
            if (ticks <= 1 || history.size < 2) return now
            val span = history.take(ticks)
            return span.drop(1).fold(now) { sum, v -> sum.add(v) }.scale(1.0 / span.size)
        }

        fun clear() {
            history.clear()
            value = Vec3.ZERO
            previous = Vec3.ZERO
        }
    }

    val velocitySpring = Spring()
    val localVelocitySpring = Spring()
    val driverInputSpring = Spring()
    val rotSpring = Spring()
    val rotDeltaSpring = Spring()
    val diveSpring = Spring()

    fun update() {
        val velocity = entity.deltaMovement
        velocitySpring.update(velocity)
        localVelocitySpring.update(toLocal(velocity, entity.yRot))
        val input = (entity.controllingPassenger as? PlayerDuck)?.driverInput
        driverInputSpring.update(if (input == null) Vec3.ZERO else Vec3(input.x.toDouble(), input.y.toDouble(), input.z.toDouble()))
        val rotation = Vec3(entity.xRot.toDouble(), entity.yRot.toDouble(), 0.0)
        rotDeltaSpring.update(Vec3(
            Mth.wrapDegrees(entity.xRot - entity.xRotO).toDouble(),
            Mth.wrapDegrees(entity.yRot - entity.yRotO).toDouble(),
            0.0,
        ))
        rotSpring.update(rotation)
        diveSpring.update(Vec3(0.0, (-velocity.y).coerceAtLeast(0.0), 0.0))
    }

    fun clear() {
        listOf(velocitySpring, localVelocitySpring, driverInputSpring, rotSpring, rotDeltaSpring, diveSpring).forEach { it.clear() }
    }
}
