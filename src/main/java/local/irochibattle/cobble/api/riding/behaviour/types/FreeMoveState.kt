/*
 * Extends the base riding state with two flags made with Side.CLIENT, sprinting and gliding, plus
 * a nullable flight vector and a turn value. The flags are written to the network after the base
 * fields and read back in the same order. reset, copy and shouldSync each handle them alongside
 * the base state.
 */
package local.irochibattle.cobble.api.riding.behaviour.types

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourState
import local.irochibattle.cobble.api.riding.behaviour.Side
import local.irochibattle.cobble.api.riding.behaviour.ridingState

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.phys.Vec3

class FreeMoveState : RidingBehaviourState() {

    val sprinting = ridingState(false, Side.CLIENT)
    val gliding = ridingState(false, Side.CLIENT)

    /**
     * While non-null, world returns this instead of the rotated rideVelocity; reset sets it back
     * to null.
     */
    var flight: Vec3? = null
    var turn = 0f

    fun world(vehicle: PixelmonEntity) = flight ?: toWorld(rideVelocity.get(), vehicle.yRot)

    override fun encode(buffer: FriendlyByteBuf) {
        super.encode(buffer)
        buffer.writeBoolean(sprinting.get())
        buffer.writeBoolean(gliding.get())
    }

    override fun decode(buffer: FriendlyByteBuf) {
        super.decode(buffer)
        sprinting.set(buffer.readBoolean(), true)
        gliding.set(buffer.readBoolean(), true)
    }

    override fun reset() {
        super.reset()
        sprinting.set(false, true)
        gliding.set(false, true)
        flight = null
        turn = 0f
    }

    override fun copy() = FreeMoveState().also {
        it.rideVelocity.set(rideVelocity.get(), true)
        it.stamina.set(stamina.get(), true)
        it.sprinting.set(sprinting.get(), true)
        it.gliding.set(gliding.get(), true)
        it.flight = flight
        it.turn = turn
    }

    /**
     * A previous state of another type never triggers a sync, and a change in either flag always
     * does; otherwise the base rule decides.
     */
    override fun shouldSync(previous: RidingBehaviourState): Boolean {
        if (previous !is FreeMoveState) return false
        if (previous.sprinting.get() != sprinting.get() || previous.gliding.get() != gliding.get()) return true
        return super.shouldSync(previous)
    }
}
