/*
 * A ridden Pokémon's client side: the seat points (locators) computed for the frame, and riders
 * placed on them.
 */
package local.irochibattle.cobble.client.entity

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.entity.pokemon.seats
import local.irochibattle.cobble.ride.RideLocators

import net.minecraft.world.entity.Entity

import org.joml.Matrix4f
import org.joml.Vector3f

class PokemonClientDelegate(val entity: PixelmonEntity) {
    /** One seat point, relative to the entity's position. */
    class LocatorState(val matrix: Matrix4f)

    val locatorStates = HashMap<String, LocatorState>()

    fun updateLocators(partialTick: Float) {
        for (index in entity.seats.indices) {
            locatorStates[RideLocators.locatorName(entity, index)] = LocatorState(RideLocators.seatMatrix(entity, index, partialTick))
        }
    }

    fun getSeatLocator(passenger: Entity) = RideLocators.locatorName(entity, entity.passengers.indexOf(passenger).coerceAtLeast(0))

    /** Seats follow the orientation rendered this frame. */
    fun applyRenderRotation(partialTicks: Float) = updateLocators(partialTicks)

    fun tick(entity: PixelmonEntity) = updateLocators(1f)

    fun positionRider(passenger: Entity, moveFunction: Entity.MoveFunction) {
        val seat = locatorStates[getSeatLocator(passenger)]?.matrix?.getTranslation(Vector3f()) ?: return
        moveFunction.accept(passenger, entity.x + seat.x, entity.y + seat.y - passenger.bbHeight / 2, entity.z + seat.z)
    }
}
