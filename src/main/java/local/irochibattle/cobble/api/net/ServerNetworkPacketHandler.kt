/*
 * Runs a packet that a player sent to the server.
 */
package local.irochibattle.cobble.api.net

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

interface ServerNetworkPacketHandler<T : NetworkPacket<T>> {
    fun handle(packet: T, server: MinecraftServer, player: ServerPlayer)
}
