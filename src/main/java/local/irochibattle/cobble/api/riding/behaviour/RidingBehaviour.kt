/*
 * How one riding style moves a Pokémon. Every call gets the species' settings and the ride's live
 * state; the vehicle is the ridden Pokémon and the driver its controlling player.
 */
package local.irochibattle.cobble.api.riding.behaviour

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity
import com.quanefen.molang.runtime.struct.QueryStruct

import local.irochibattle.cobble.api.riding.RidingStyle
import local.irochibattle.cobble.api.riding.sound.RideSoundSettingsList
import local.irochibattle.cobble.entity.PoseType

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3

interface RidingBehaviour<S : RidingBehaviourSettings, T : RidingBehaviourState> {
    val key: ResourceLocation

    fun createDefaultState(settings: S): T

    fun getRidingStyle(settings: S, state: T): RidingStyle

    fun isActive(settings: S, state: T, vehicle: PixelmonEntity): Boolean

    fun tick(settings: S, state: T, vehicle: PixelmonEntity, driver: Player, input: Vec3)

    fun pose(settings: S, state: T, vehicle: PixelmonEntity): PoseType

    /** The body yaw as y (and pitch as x) the vehicle turns to. */
    fun rotation(settings: S, state: T, vehicle: PixelmonEntity, driver: LivingEntity): Vec2

    /** Wanted velocity in the vehicle's frame (x right, z forward). */
    fun velocity(settings: S, state: T, vehicle: PixelmonEntity, driver: Player, input: Vec3): Vec3

    /** Share of the gap to the wanted velocity closed each tick. */
    fun inertia(settings: S, state: T, vehicle: PixelmonEntity): Double

    fun speed(settings: S, state: T, vehicle: PixelmonEntity, driver: Player): Float

    fun gravity(settings: S, state: T, vehicle: PixelmonEntity, regularGravity: Double): Double

    fun maxUpStep(settings: S, state: T, vehicle: PixelmonEntity): Float?

    fun turnOffOnGround(settings: S, state: T, vehicle: PixelmonEntity): Boolean

    fun canJump(settings: S, state: T, vehicle: PixelmonEntity, driver: Player): Boolean

    fun jumpForce(settings: S, state: T, vehicle: PixelmonEntity, driver: Player, jumpStrength: Int): Vec3

    /** Whether hitting something with this movement lost should hurt the vehicle. */
    fun damageOnCollision(settings: S, state: T, vehicle: PixelmonEntity, impactVec: Vec3): Boolean

    fun clampPassengerRotation(settings: S, state: T, vehicle: PixelmonEntity, passenger: LivingEntity)

    fun updatePassengerRotation(settings: S, state: T, vehicle: PixelmonEntity, passenger: LivingEntity)

    /** Fill of the ride bar, 0 to 1. */
    fun setRideBar(settings: S, state: T, vehicle: PixelmonEntity, driver: Player): Float

    fun rideFovMultiplier(settings: S, state: T, vehicle: PixelmonEntity, driver: Player): Float

    /** Render tilt in degrees: x pitch, y roll. */
    fun renderTilt(settings: S, state: T, vehicle: PixelmonEntity, partialTicks: Float): Vec2

    /** The state as MoLang query functions. */
    fun asMoLangValue(settings: S, state: T, vehicle: PixelmonEntity): QueryStruct

    fun sounds(settings: S): RideSoundSettingsList
}
