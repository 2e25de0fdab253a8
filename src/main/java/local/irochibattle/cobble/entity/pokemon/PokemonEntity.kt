/*
 * These Kotlin extensions give a PixelmonEntity its riding state by casting it to RideHolder and
 * reading the RideData it holds, so every accessor reads live data on each call. Queries to the
 * riding behaviour, such as passenger rotation clamping, the ride bar and field-of-view changes,
 * go through ifRidingAvailable. That function passes the active controller's behaviour, settings
 * and state to a block only when all three exist. Ride stats come from per-style overrides first
 * and then from the style's behaviour settings. Behaviour flags are stored as bits in one Int on
 * RideData.
 */
package local.irochibattle.cobble.entity.pokemon

import com.quanefen.molang.runtime.MoLangRuntime
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity
import local.irochibattle.cobble.api.riding.RidingProperties
import local.irochibattle.cobble.api.riding.RidingStyle
import local.irochibattle.cobble.api.riding.Seat
import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviour
import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourSettings
import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourState
import local.irochibattle.cobble.api.riding.behaviour.RidingController
import local.irochibattle.cobble.api.riding.sound.RideSoundManager
import local.irochibattle.cobble.api.riding.stats.RidingStat
import local.irochibattle.cobble.api.riding.util.RidingAnimationData
import local.irochibattle.cobble.client.entity.PokemonClientDelegate
import local.irochibattle.cobble.duck.RideHolder
import local.irochibattle.cobble.entity.PoseType
import local.irochibattle.cobble.ride.RideRegistry
import net.minecraft.client.Minecraft
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3
import kotlin.math.abs

/**
 * The cast throws a ClassCastException if the entity does not implement RideHolder.
 */
val PixelmonEntity.rideData: RideData
    get() = (this as RideHolder).`irochibattle$rideData`()

val PixelmonEntity.ridingController: RidingController?
    get() = rideData.activeController()

val PixelmonEntity.ridingAnimationData: RidingAnimationData
    get() = rideData.ridingAnimationData

val PixelmonEntity.rideSoundManager: RideSoundManager
    get() = rideData.rideSoundManager

val PixelmonEntity.previousRidingState: RidingBehaviourState?
    get() = rideData.previousRidingState

val PixelmonEntity.runtime: MoLangRuntime
    get() = rideData.runtime

val PixelmonEntity.seats: List<Seat>
    get() = rideData.properties.seats

val PixelmonEntity.rideProp: RidingProperties
    get() = rideData.properties

val PixelmonEntity.occupiedSeats: Array<Entity?>
    get() = rideData.occupiedSeats

val PixelmonEntity.ticksLived: Int
    get() = this.tickCount

var PixelmonEntity.jumpInputStrength: Int
    set(value) { rideData.jumpInputStrength = value }
    get() = rideData.jumpInputStrength

val PixelmonEntity.delegate: PokemonClientDelegate
    get() = rideData.clientDelegate()

fun PixelmonEntity.refreshRiding(){
    rideData.refreshRiding()
}

/**
 * If the controller, its context, the settings or the state is null, the block is never called and
 * nothing happens.
 */
fun PixelmonEntity.ifRidingAvailable(block: (behaviour: RidingBehaviour<RidingBehaviourSettings, RidingBehaviourState>, settings: RidingBehaviourSettings, state: RidingBehaviourState) -> Unit) {
    val behaviour = ridingController?.behaviour ?: return
    val settings = ridingController?.context?.settings ?: return
    val state = ridingController?.context?.state ?: return
    block(behaviour, settings, state)
}

/**
 * The result stays as fallback when the block does not run, so callers get a neutral value without
 * riding.
 */
fun <T> PixelmonEntity.ifRidingAvailableSupply(
    fallback: T,
    block: (behaviour: RidingBehaviour<RidingBehaviourSettings, RidingBehaviourState>, settings: RidingBehaviourSettings, state: RidingBehaviourState) -> T,
): T {
    var result = fallback
    ifRidingAvailable { behaviour, settings, state ->
        result = block(behaviour, settings, state)
    }
    return result
}

/**
 * An override is read as a percentage of the base range and is returned without clamping. For
 * example, baseMin 0.2, baseMax 1.0 and override 50 give 0.8 / 100 × 50 + 0.2 = 0.6. If the style
 * has no settings, the result is 0.0 rather than baseMin. A missing boost counts as 0.
 */
fun PixelmonEntity.getRideStat(rideStat: RidingStat, style: RidingStyle, baseMin: Double, baseMax: Double): Double {
    val rideStatOverrides = rideData.rideStatOverrides
    if (rideStatOverrides[style] != null && rideStatOverrides[style]!![rideStat] != null) {
        return (baseMax - baseMin).div(100).times(rideStatOverrides[style]!![rideStat]!!).plus(baseMin)
    }
    val settings = rideProp.behaviours?.get(style) ?: return 0.0
    val nature = rideData.rideBoosts[rideStat] ?: 0.0f
    val stat = settings.calculate(
        rideStat,
        nature
    )

    val statVal = (baseMax - baseMin).div(100).times(stat).plus(baseMin)
    // The computed path never returns zero or a negative number, even if calculate gives a value
    // below zero.
    return statVal.coerceAtLeast(0.000001)
}

/**
 * Returns the override as stored, with no scaling into a range. Otherwise it calls calculate with
 * a zero boost, so rideBoosts are ignored here.
 */
fun PixelmonEntity.getRawRideStat(stat: RidingStat, style: RidingStyle): Double {
    val rideStatOverrides = rideData.rideStatOverrides
    if (rideStatOverrides[style] != null && rideStatOverrides[style]!![stat] != null) {
        return rideStatOverrides[style]!![stat]!!.toDouble()
    }
    val settings = rideProp.behaviours?.get(style) ?: return 0.0
    return settings.calculate(stat, 0.0f).toDouble()
}

/**
 * Creates the inner map for the style on first use. A later value for the same stat replaces the
 * earlier one.
 */
fun PixelmonEntity.overrideRideStat(style: RidingStyle, stat: RidingStat, value: Double){
    if (rideData.rideStatOverrides[style] == null){
        rideData.rideStatOverrides[style] = mutableMapOf()
    }
    rideData.rideStatOverrides[style]!![stat] = value
}

fun PixelmonEntity.setBehaviourFlag(flag: PokemonBehaviourFlag, on: Boolean) {
    // Because bit is ordinal + 1, LOOKING uses mask 2 and PASTURE_CONFLICT uses mask 16, so bit 0
    // is never set.
    val mask = 1 shl flag.bit
    rideData.behaviourFlags =
        if (on) rideData.behaviourFlags or mask
        else rideData.behaviourFlags and mask.inv()
}

fun PixelmonEntity.getBehaviourFlag(flag: PokemonBehaviourFlag): Boolean =
    (rideData.behaviourFlags and (1 shl flag.bit)) != 0

val PixelmonEntity.currentPoseType: PoseType get() = rideData.poseType

/**
 * Lets the active riding behaviour clamp the rotation of [entityToUpdate].
 * No-op for non-[LivingEntity] passengers or when riding isn't available.
 */
fun PixelmonEntity.clampPassengerRotation(entityToUpdate: Entity) {
    if (entityToUpdate !is LivingEntity) return
    ifRidingAvailable { behaviour, settings, state ->
        behaviour.clampPassengerRotation(
            settings,
            state,
            this,
            entityToUpdate
        )
    }
}

/**
 * Reads the current value of the animation velocity spring rather than the entity's raw motion.
 */
val PixelmonEntity.rideVelocity: Vec3 get() = ridingAnimationData.velocitySpring.value

/**
 * Returns 0 when the controlling passenger is missing or is not a Player.
 */
fun PixelmonEntity.setRideBar(): Float {
    val driver = this.controllingPassenger as? Player ?: return 0.0f
    return ifRidingAvailableSupply(0.0f) { behaviour, settings, state ->
        behaviour.setRideBar(settings, state, this, driver)
    }
}

fun PixelmonEntity.rideFovMult(): Float {
    val driver = this.controllingPassenger as? Player ?: return 1.0f
    // This reads client options, so the function depends on the client Minecraft instance.
    val fovEffectScale = Minecraft.getInstance().options.fovEffectScale().get().toFloat()
    return ifRidingAvailableSupply(1.0f) { behaviour, settings, state ->
        val rideFov = behaviour.rideFovMultiplier(settings, state, this, driver)
        // Only the change from 1 is scaled by the player's FOV effect setting. A ride multiplier
        // of 1.2 with scale 0.5 gives 1.1, and a scale of 0 always gives 1.0.
        1.0f + (rideFov - 1.0f) * fovEffectScale
    }
}

val Pokemon.riding: RidingProperties
    get() = RideRegistry.propertiesFor(this.form)

val Stats.riding: RidingProperties
    get() = RideRegistry.propertiesFor(this)

/**
 * Counts as moving if walked distance grew by more than 0.005 since the previous tick, or if
 * height changed by more than 0.005 in either direction.
 */
fun PixelmonEntity.isPokemonMoving(): Boolean {
    return (this.walkDist - this.walkDistO > 0.005F || abs(this.y - this.yo) > 0.005)
}

// The call forms the riding code also uses for the members above (JVM names kept apart).
@JvmName("rideDataOf") fun getRideData(entity: PixelmonEntity) = entity.rideData
@JvmName("rideDataOfThis") fun PixelmonEntity.getRideData() = rideData
@JvmName("ridingControllerOf") fun PixelmonEntity.getRidingController() = ridingController
@JvmName("ridingAnimationDataOf") fun getRidingAnimationData(entity: PixelmonEntity) = entity.ridingAnimationData
@JvmName("runtimeOf") fun PixelmonEntity.getRuntime() = runtime
@JvmName("ridePropOf") fun PixelmonEntity.getRideProp() = rideProp
@JvmName("delegateOf") fun getDelegate(entity: PixelmonEntity) = entity.delegate
@JvmName("currentPoseTypeOf") fun PixelmonEntity.getCurrentPoseType() = currentPoseType
@JvmName("ifRidingAvailableOn") fun ifRidingAvailable(entity: PixelmonEntity, block: (behaviour: RidingBehaviour<RidingBehaviourSettings, RidingBehaviourState>, settings: RidingBehaviourSettings, state: RidingBehaviourState) -> Unit) = entity.ifRidingAvailable(block)
@JvmName("ifRidingAvailableSupplyOn") fun <T> ifRidingAvailableSupply(entity: PixelmonEntity, fallback: T, block: (behaviour: RidingBehaviour<RidingBehaviourSettings, RidingBehaviourState>, settings: RidingBehaviourSettings, state: RidingBehaviourState) -> T) = entity.ifRidingAvailableSupply(fallback, block)
