/*
 * Runs a packet that arrived on the client.
 */
package local.irochibattle.cobble.api.net

import net.minecraft.client.Minecraft

interface ClientNetworkPacketHandler<T : NetworkPacket<T>> {
    fun handle(packet: T, client: Minecraft)
}
