/*
 * Hurts the mount the sender drives for a hard hit, as an elytra flight into a wall: ten times
 * the velocity lost, less three.
 */
package local.irochibattle.cobble.net.serverhandling.behaviour

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.api.net.ServerNetworkPacketHandler
import local.irochibattle.cobble.net.messages.server.behaviour.DamageOnCollisionPacket

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object DamageOnCollisionPacketHandler : ServerNetworkPacketHandler<DamageOnCollisionPacket> {
    override fun handle(packet: DamageOnCollisionPacket, server: MinecraftServer, player: ServerPlayer) {
        val vehicle = player.vehicle as? PixelmonEntity ?: return
        if (vehicle.controllingPassenger !== player) return
        val damage = (packet.impactVec.length() * 10.0 - 3.0).toFloat()
        if (damage > 0f) vehicle.hurt(vehicle.damageSources().flyIntoWall(), damage)
    }
}
