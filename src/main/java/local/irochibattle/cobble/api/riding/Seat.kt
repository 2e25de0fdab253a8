/*
 * A seat on a ride; its locator names the seat point in the locator data (seat_<n> when null).
 */
package local.irochibattle.cobble.api.riding

import net.minecraft.network.FriendlyByteBuf

class Seat(val locator: String? = null) {
    fun encode(buffer: FriendlyByteBuf) {
        buffer.writeBoolean(locator != null)
        if (locator != null) buffer.writeUtf(locator)
    }

    companion object {
        fun decode(buffer: FriendlyByteBuf) = Seat(if (buffer.readBoolean()) buffer.readUtf() else null)
    }
}
