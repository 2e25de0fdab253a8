/*
 * Anything that writes itself into a registry-aware buffer.
 */
package local.irochibattle.cobble.api.net

import net.minecraft.network.RegistryFriendlyByteBuf

interface Encodable {
    fun encode(buffer: RegistryFriendlyByteBuf)
}
