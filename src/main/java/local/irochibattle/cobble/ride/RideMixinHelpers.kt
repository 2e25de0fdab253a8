/*
 * What the riding mixins ask: whether a mount is handled, whether it uses the free orientation,
 * whether its riders breathe under water, the rider's size, shift-dismount, and the ride state
 * (pose, stamina and boosts) sent to the players tracking a mount when it changes and on pairing.
 */
package local.irochibattle.cobble.ride

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.CobblemonNetwork
import local.irochibattle.cobble.api.riding.RidingStyle
import local.irochibattle.cobble.api.riding.stats.RidingStat
import local.irochibattle.cobble.entity.PoseType
import local.irochibattle.cobble.entity.pokemon.rideData
import local.irochibattle.cobble.entity.pokemon.ridingController

import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityDimensions
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player

object RideMixinHelpers {
    /** What was last sent for one tracked entity. */
    class SendState {
        var pose: PoseType? = null
        var stamina = Float.NaN
        var boosts: Map<RidingStat, Float>? = null
    }

    private fun style(entity: Entity) = (entity as? PixelmonEntity)?.ridingController?.context?.style

    @JvmStatic
    fun isHandledMount(entity: Entity) = entity is PixelmonEntity && RideHooks.handled(entity)

    /** Air rides turn freely (roll and pitch); the others keep upright. */
    @JvmStatic
    fun shouldUseCustomOrientation(entity: Entity) = style(entity) == RidingStyle.AIR

    /** Riders of a handled water ride do not run out of air. */
    @JvmStatic
    fun breathesOnSubmarine(entity: LivingEntity): Boolean {
        val vehicle = entity.vehicle ?: return false
        return isHandledMount(vehicle) && style(vehicle) == RidingStyle.LIQUID
    }

    @JvmStatic
    fun standingDimensions(): EntityDimensions = Player.STANDING_DIMENSIONS

    /** Shift gets off a ride on the ground; in the air it does not. */
    @JvmStatic
    fun dismountOnShift(entity: PixelmonEntity) = style(entity) != RidingStyle.AIR || entity.onGround()

    /** Players in the entity's level within its tracking range. */
    @JvmStatic
    fun trackers(entity: Entity): List<ServerPlayer> {
        val level = entity.level() as? ServerLevel ?: return emptyList()
        val range = entity.type.clientTrackingRange() * 16.0
        return level.players().filter { it.distanceToSqr(entity) <= range * range }
    }

    @JvmStatic
    fun sendChanges(entity: Entity, state: SendState) {
        if (entity !is PixelmonEntity || !RideHooks.handled(entity)) return
        val data = entity.rideData
        if (data.poseType != state.pose) {
            state.pose = data.poseType
            CobblemonNetwork.sendPacketToPlayers(trackers(entity), RidePoseSyncPacket(entity.id, data.poseType))
        }
        if (data.rideStamina != state.stamina || data.rideBoosts != state.boosts) {
            state.stamina = data.rideStamina
            state.boosts = data.rideBoosts
            CobblemonNetwork.sendPacketToPlayers(trackers(entity), RideEntitySyncPacket(entity.id, data.rideStamina, data.rideBoosts))
        }
    }

    @JvmStatic
    fun sendPairing(entity: Entity, player: ServerPlayer) {
        if (entity !is PixelmonEntity || !RideHooks.handled(entity)) return
        val data = entity.rideData
        CobblemonNetwork.sendPacketToPlayer(player, RidePoseSyncPacket(entity.id, data.poseType))
        CobblemonNetwork.sendPacketToPlayer(player, RideEntitySyncPacket(entity.id, data.rideStamina, data.rideBoosts))
    }
}
