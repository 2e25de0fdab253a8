/*
 * The live state of a ride: values made with ridingState, each owned by a side. A set marks the
 * value changed unless it comes from the other side (console = true); shouldSync reports changes
 * since the last sync, and the driver sends the state to the server when it does.
 */
package local.irochibattle.cobble.api.riding.behaviour

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.phys.Vec3

class RidingState<T>(private var value: T, val side: Side) {
    var changed = false

    fun get(): T = value

    fun set(value: T, console: Boolean = false) {
        if (!console && value != this.value) changed = true
        this.value = value
    }
}

fun <T> RidingBehaviourState.ridingState(value: T, side: Side): RidingState<T> =
    RidingState(value, side).also { states.add(it) }

open class RidingBehaviourState {
    internal val states = ArrayList<RidingState<*>>()

    val rideVelocity = ridingState(Vec3.ZERO, Side.CLIENT)
    val stamina = ridingState(1f, Side.BOTH)

    open fun encode(buffer: FriendlyByteBuf) {
        val velocity = rideVelocity.get()
        buffer.writeDouble(velocity.x)
        buffer.writeDouble(velocity.y)
        buffer.writeDouble(velocity.z)
        buffer.writeFloat(stamina.get())
    }

    open fun decode(buffer: FriendlyByteBuf) {
        rideVelocity.set(Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), true)
        stamina.set(buffer.readFloat(), true)
    }

    open fun reset() {
        rideVelocity.set(Vec3.ZERO, true)
        stamina.set(1f, true)
    }

    open fun copy() = RidingBehaviourState().also {
        it.rideVelocity.set(rideVelocity.get(), true)
        it.stamina.set(stamina.get(), true)
    }

    /** True when a value was changed on this side since the last [synced]. */
    open fun shouldSync(previous: RidingBehaviourState): Boolean = states.any { it.changed }

    fun synced() = states.forEach { it.changed = false }
}
