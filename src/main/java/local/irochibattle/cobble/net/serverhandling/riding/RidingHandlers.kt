/*
 * Rider packets on the server: getting off a Pokémon, the driver's input (kept on the player
 * and passed on to the players tracking it), and the rider's look on the seat.
 */
package local.irochibattle.cobble.net.serverhandling.riding

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.api.net.ServerNetworkPacketHandler
import local.irochibattle.cobble.duck.PlayerDuck
import local.irochibattle.cobble.duck.RidePassenger
import local.irochibattle.cobble.net.messages.client.orientation.ClientboundUpdateDriverInputPacket
import local.irochibattle.cobble.net.messages.server.riding.DismountPokemonPacket
import local.irochibattle.cobble.net.messages.server.riding.ServerboundUpdateDriverInputPacket
import local.irochibattle.cobble.net.messages.server.riding.ServerboundUpdateRiderRotationPacket
import local.irochibattle.cobble.net.serverhandling.relay

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Ignores the packet unless the sender is riding a Pixelmon entity. A rider on any other vehicle,
 * or on none, stays as it is.
 */
object DismountPokemonPacketHandler : ServerNetworkPacketHandler<DismountPokemonPacket> {
    override fun handle(packet: DismountPokemonPacket, server: MinecraftServer, player: ServerPlayer) {
        if (player.vehicle is PixelmonEntity) player.stopRiding()
    }
}

/**
 * Stores the input on the sender through its PlayerDuck interface, whether or not it is riding,
 * then shares it with the nearby players.
 */
object DriverInputPacketHandler : ServerNetworkPacketHandler<ServerboundUpdateDriverInputPacket> {
    override fun handle(packet: ServerboundUpdateDriverInputPacket, server: MinecraftServer, player: ServerPlayer) {
        (player as PlayerDuck).driverInput = packet.input
        // The player is both the entity and the sender. Trackers are found within range of the
        // player, and the player itself is left out.
        relay(player, player, ClientboundUpdateDriverInputPacket(player.id, packet.input))
    }
}

object ServerboundUpdateRiderRotationHandler : ServerNetworkPacketHandler<ServerboundUpdateRiderRotationPacket> {
    override fun handle(packet: ServerboundUpdateRiderRotationPacket, server: MinecraftServer, player: ServerPlayer) {
        // The cast relies on the server player carrying RidePassenger. The three setters store the
        // look angles and eye position exactly as the client sent them.
        val passenger = player as RidePassenger
        passenger.`cobblemon$setRideXRot`(packet.xRot)
        passenger.`cobblemon$setRideYRot`(packet.yRot)
        passenger.`cobblemon$setRideEyePos`(packet.eyePos)
    }
}
