/*
 * Rotates vectors about the vertical axis between world axes and a frame turned by a yaw in
 * degrees; y is left unchanged. Holds the free-move behaviour the air behaviours extend.
 */
package local.irochibattle.cobble.api.riding.behaviour.types

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity
import com.quanefen.molang.runtime.struct.QueryStruct
import com.quanefen.molang.runtime.value.DoubleValue

import local.irochibattle.cobble.api.riding.RidingStyle
import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviour
import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourSettings
import local.irochibattle.cobble.duck.PlayerDuck
import local.irochibattle.cobble.entity.PoseType
import local.irochibattle.cobble.util.math.geometry.toRadians

import net.minecraft.util.Mth
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3

import org.joml.Vector3f

internal fun toLocal(world: Vec3, yRot: Float): Vec3 {
    val sinYRot = Mth.sin(yRot.toRadians())
    val cosYRot = Mth.cos(yRot.toRadians())

    return Vec3(
        world.x * cosYRot + world.z * sinYRot,
        world.y,
        world.z * cosYRot - world.x * sinYRot
    )
}

/**
 * This is the inverse of toLocal: at yaw 90 (sin 1, cos 0), local (0,0,-1) becomes world (1,0,0).
 */
internal fun toWorld(local: Vec3, yRot: Float): Vec3 {
    val sinYRot = Mth.sin(yRot.toRadians())
    val cosYRot = Mth.cos(yRot.toRadians())

    return Vec3(
        local.x * cosYRot - local.z * sinYRot,
        local.y,
        local.z * cosYRot + local.x * sinYRot
    )
}

/**
 * Free movement through the air, steered by the driver's input (x right, y up, z forward, sent
 * from the client into PlayerDuck). The ride velocity, kept in the vehicle's frame, eases toward
 * input × speed; sprinting goes 1.5× faster and spends stamina, which refills otherwise. With no
 * input in the air the ride glides down at the glide speed. Subclasses give the tuning numbers
 * and the sounds.
 */
abstract class FreeMoveBehaviour<S : RidingBehaviourSettings> : RidingBehaviour<S, FreeMoveState> {

    class Numbers(
        val speed: Double,
        val acceleration: Double,
        val stamina: Double,
        val glideSpeed: Double,
        val infiniteStamina: Boolean,
    )

    abstract fun numbers(settings: S, vehicle: PixelmonEntity): Numbers

    override fun createDefaultState(settings: S) = FreeMoveState()

    override fun getRidingStyle(settings: S, state: FreeMoveState) = RidingStyle.AIR

    override fun isActive(settings: S, state: FreeMoveState, vehicle: PixelmonEntity) = true

    override fun tick(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, driver: Player, input: Vec3) {
        val numbers = numbers(settings, vehicle)
        val wanted = (driver as? PlayerDuck)?.driverInput ?: Vector3f()
        val sprinting = driver.isSprinting && wanted.z > 0 && state.stamina.get() > 0f
        state.sprinting.set(sprinting)
        if (!numbers.infiniteStamina) {
            // Stamina lasts numbers.stamina seconds of sprinting and refills at half that rate.
            val step = (1.0 / (numbers.stamina.coerceAtLeast(0.05) * 20.0)).toFloat()
            state.stamina.set((state.stamina.get() + if (sprinting) -step else step / 2f).coerceIn(0f, 1f))
        }
        val gliding = !vehicle.onGround() && wanted.y == 0f && !sprinting
        state.gliding.set(gliding)
        val speed = numbers.speed * if (sprinting) 1.5 else 1.0
        // The input's x is to the right; the ride's frame (toWorld) takes +x as left. 0.0 - x keeps no input at +0.0,
        // which Vec3.equals tells from -0.0.
        var target = Vec3(0.0 - wanted.x, wanted.y.toDouble(), wanted.z.toDouble())
        if (target.lengthSqr() > 1.0) target = target.normalize()
        target = target.scale(speed)
        if (gliding) target = Vec3(target.x, -numbers.glideSpeed / 20.0, target.z)
        val velocity = state.rideVelocity.get()
        val eased = velocity.add(target.subtract(velocity).scale(numbers.acceleration.coerceIn(0.0, 1.0)))
        // Within a thousandth of a block a tick the ease ends at its target, so a settled ride stays the same.
        state.rideVelocity.set(if (eased.distanceToSqr(target) < 1.0E-6) target else eased)
        state.turn = Mth.wrapDegrees(driver.yRot - vehicle.yRot)
    }

    override fun pose(settings: S, state: FreeMoveState, vehicle: PixelmonEntity): PoseType {
        val moving = state.rideVelocity.get().lengthSqr() > 1.0E-4
        return when {
            vehicle.isInWater -> PoseType.SWIM
            vehicle.onGround() -> if (moving) PoseType.WALK else PoseType.STAND
            else -> if (moving) PoseType.FLY else PoseType.HOVER
        }
    }

    override fun rotation(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, driver: LivingEntity) =
        Vec2(driver.xRot, driver.yRot)

    override fun velocity(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, driver: Player, input: Vec3) =
        state.rideVelocity.get()

    override fun inertia(settings: S, state: FreeMoveState, vehicle: PixelmonEntity) = 0.5

    override fun speed(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, driver: Player) =
        state.rideVelocity.get().length().toFloat()

    override fun gravity(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, regularGravity: Double) = 0.0

    override fun maxUpStep(settings: S, state: FreeMoveState, vehicle: PixelmonEntity): Float? = null

    override fun turnOffOnGround(settings: S, state: FreeMoveState, vehicle: PixelmonEntity) = state.rideVelocity.get().y > 0.0

    override fun canJump(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, driver: Player) = false

    override fun jumpForce(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, driver: Player, jumpStrength: Int) = Vec3.ZERO

    /** A hit hurts when more than half the ride's speed was lost to it. */
    override fun damageOnCollision(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, impactVec: Vec3) =
        impactVec.length() > numbers(settings, vehicle).speed * 0.5

    override fun clampPassengerRotation(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, passenger: LivingEntity) {}

    override fun updatePassengerRotation(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, passenger: LivingEntity) {
        passenger.yBodyRot = vehicle.yRot
    }

    override fun setRideBar(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, driver: Player) = state.stamina.get()

    override fun rideFovMultiplier(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, driver: Player) =
        if (state.sprinting.get()) 1.2f else 1.0f

    override fun renderTilt(settings: S, state: FreeMoveState, vehicle: PixelmonEntity, partialTicks: Float): Vec2 {
        if (vehicle.onGround()) return Vec2.ZERO
        val velocity = state.rideVelocity.get()
        return Vec2((-velocity.y * 60.0).toFloat().coerceIn(-45f, 45f), state.turn.coerceIn(-30f, 30f))
    }

    override fun asMoLangValue(settings: S, state: FreeMoveState, vehicle: PixelmonEntity) = QueryStruct().also {
        it.addFunction("in_air") { DoubleValue(!vehicle.onGround()) }
        it.addFunction("sprinting") { DoubleValue(state.sprinting.get()) }
        it.addFunction("gliding") { DoubleValue(state.gliding.get()) }
    }
}
