/*
 * Tracks one entity's riding state. update() looks up RidingProperties for the entity's current
 * form in RideRegistry, builds a RidingController from them and resizes the seat array to match
 * the seat count. activeController() calls update() first, so it always sees current properties.
 * Animation data, the sound manager, the client delegate and the MoLang runtime are each created
 * on first access and then reused.
 */
package local.irochibattle.cobble.entity.pokemon

import com.quanefen.molang.runtime.MoLangRuntime
import com.quanefen.molang.runtime.value.DoubleValue
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity
import kotlin.math.min
import local.irochibattle.cobble.CobblemonNetwork
import local.irochibattle.cobble.api.riding.RidingProperties
import local.irochibattle.cobble.api.riding.RidingStyle
import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourState
import local.irochibattle.cobble.api.riding.behaviour.RidingController
import local.irochibattle.cobble.api.riding.sound.RideSoundManager
import local.irochibattle.cobble.api.riding.stats.RidingStat
import local.irochibattle.cobble.api.riding.util.RidingAnimationData
import local.irochibattle.cobble.client.entity.PokemonClientDelegate
import local.irochibattle.cobble.entity.PoseType
import local.irochibattle.cobble.ride.RideRegistry
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity

/** Per-entity riding state. */
class RideData(val entity: PixelmonEntity) {

    /**
     * Starts as the shared EMPTY instance and is replaced only by update().
     */
    var properties: RidingProperties = EMPTY
        private set

    var ridingController: RidingController? = null
        private set

    var previousRidingState: RidingBehaviourState? = null
    /**
     * After refreshController its length always equals properties.seats.size.
     */
    var occupiedSeats = arrayOfNulls<Entity>(0)
        private set

    val rideStatOverrides = mutableMapOf<RidingStyle, MutableMap<RidingStat, Double>>()

    var jumpInputStrength = 0
    var poseType = PoseType.STAND
    var behaviourFlags: Int = 0
    var rideStamina = 1f
    var rideBoosts = emptyMap<RidingStat, Float>()

    /**
     * Each query reads live entity state when evaluated. ride_velocity multiplies spring length by
     * 1.5 and caps at 1.5, so a length of 0.4 gives 0.6 and a length of 2 gives 1.5.
     */
    val runtime by lazy {
        MoLangRuntime().also { runtime ->
            runtime.environment.query.addFunction("passenger_count") { params -> DoubleValue(entity.passengers.size.toDouble()) }
            runtime.environment.query.addFunction("ride_velocity") { params -> DoubleValue(min(ridingAnimationData.velocitySpring.value.length() * 1.5, 1.5)) }
            runtime.environment.query.addFunction("driver_input") { params -> DoubleValue(min(ridingAnimationData.driverInputSpring.value.length(), 1.0)) }
            runtime.environment.query.addFunction("get_ride_stats") {
                // Names are uppercased before valueOf, so an unknown stat or style name throws
                // IllegalArgumentException.
                val stat = RidingStat.valueOf(it.getString(0).uppercase())
                val style = RidingStyle.valueOf(it.getString(1).uppercase())
                // Arguments are (stat, style, max, min); getRideStat takes min before max
                DoubleValue(entity.getRideStat(stat, style, it.getDouble(3), it.getDouble(2)))
            }
        }
    }

    private var _animationData: RidingAnimationData? = null
    private var _soundManager: RideSoundManager? = null
    private var _delegate: PokemonClientDelegate? = null
    private var lastSeenForm: Stats? = null
    private var lastSeenRegistryGeneration = -1

    val ridingAnimationData: RidingAnimationData
        get() {
            if (_animationData != null) return _animationData!!
            val animationData = RidingAnimationData(entity)
            _animationData = animationData
            return animationData
        }

    val rideSoundManager: RideSoundManager
        get() {
            if (_soundManager != null) return _soundManager!!
            val soundManager = RideSoundManager(entity)
            _soundManager = soundManager
            return soundManager
        }

    /**
     * Lets callers check for a sound manager without creating one through rideSoundManager.
     */
    val hasSoundManager: Boolean
        get() = _soundManager != null

    fun clientDelegate(): PokemonClientDelegate {
        if (_delegate != null) return _delegate!!
        val delegate = PokemonClientDelegate(entity)
        _delegate = delegate
        return delegate
    }

    fun update() {
        val currentForm = entity.form
        // The same form instance under the same registry generation means the current properties
        // are still valid.
        if (currentForm === lastSeenForm && lastSeenRegistryGeneration == RideRegistry.generation) return

        // Stays false on the first resolution, so the initial load never ejects passengers; a
        // registry reload with an unchanged form also leaves it false.
        val changed = lastSeenForm != null && currentForm !== lastSeenForm
        lastSeenForm = currentForm
        lastSeenRegistryGeneration = RideRegistry.generation

        val newProperties = if (currentForm == null) EMPTY else RideRegistry.propertiesFor(currentForm)
        // If a reload yields the identical properties instance and the form is unchanged, the
        // existing controller is kept.
        if (newProperties === properties && !changed) return

        properties = newProperties
        // Only the server side ejects passengers.
        if (changed && !entity.level().isClientSide) {
            entity.ejectPassengers()
        }
        refreshController()
    }

    /**
     * Ejects passengers and rebuilds the controller unconditionally, ignoring the form and
     * generation checks.
     */
    fun refreshRiding() {
        if (!entity.level().isClientSide) {
            entity.ejectPassengers()
        }
        refreshController()
    }

    private fun refreshController() {
        // There is no controller unless behaviours is non-null and at least one seat exists.
        ridingController = properties.behaviours
            ?.takeIf { properties.seats.isNotEmpty() }
            ?.let { RidingController(entity, it) }

        // Riders are copied by index: shrinking from 3 seats to 2 keeps seats 0 and 1 and drops
        // seat 2, while growing leaves the new seats null.
        occupiedSeats = arrayOfNulls<Entity?>(properties.seats.size).also { updated ->
            for (i in 0 until minOf(occupiedSeats.size, updated.size)) updated[i] = occupiedSeats[i]
        }
    }

    fun activeController(): RidingController? {
        update()
        val controller = ridingController ?: return null
        // On the server, no controller is returned while the owner is a passenger for whom
        // CobblemonNetwork.canReceive is false.
        if (!entity.level().isClientSide) {
            val owner = entity.ownerUUID
            entity.passengers.forEach { passenger ->
                if (passenger is ServerPlayer && passenger.uuid == owner && !CobblemonNetwork.canReceive(passenger))
                    return null
            }
        }
        return controller
    }

    companion object {
        @JvmField val EMPTY = RidingProperties()
    }
}
