/*
 * A riding payload: its id names the payload type, it encodes itself, and a client can send it
 * through CobblemonNetwork.
 */
package local.irochibattle.cobble.api.net

import local.irochibattle.cobble.CobblemonNetwork

import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

interface NetworkPacket<T : NetworkPacket<T>> : CustomPacketPayload, Encodable {
    val id: ResourceLocation

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = CustomPacketPayload.Type(id)

    fun sendToServer() = CobblemonNetwork.sendToServer(this)
}
