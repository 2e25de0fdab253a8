/*
 * What the ride packet handlers share: the mount a sender drives, the relay to the other players
 * tracking an entity, and applying a riding state or an orientation to an entity.
 */
package local.irochibattle.cobble.net.serverhandling

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import io.netty.buffer.Unpooled

import local.irochibattle.cobble.CobblemonNetwork
import local.irochibattle.cobble.OrientationControllable
import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.entity.pokemon.ridingController
import local.irochibattle.cobble.ride.RideMixinHelpers

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity

import org.joml.Matrix3f

/** The sender's mount with this id when the sender drives it, else null. */
fun drivenBy(player: ServerPlayer, entityId: Int): Entity? =
    player.vehicle?.takeIf { it.id == entityId && it.controllingPassenger === player }

fun relay(entity: Entity, sender: ServerPlayer, packet: NetworkPacket<*>) =
    CobblemonNetwork.sendPacketToPlayers(RideMixinHelpers.trackers(entity).filter { it !== sender }, packet)

fun applyState(entity: Entity?, data: ByteArray) {
    val state = (entity as? PixelmonEntity)?.ridingController?.context?.state ?: return
    state.decode(FriendlyByteBuf(Unpooled.wrappedBuffer(data)))
}

fun orient(entity: Entity?, orientation: Matrix3f?) {
    val controller = (entity as? OrientationControllable)?.orientationController ?: return
    controller.orientation = orientation
    controller.active = orientation != null
}
