/*
 * The sounds a ride plays while ridden: each a sound id with volume and pitch expressions
 * (resolved on the ride's MoLang runtime) and the ticks between plays.
 */
package local.irochibattle.cobble.api.riding.sound

import com.quanefen.molang.Expression

import local.irochibattle.cobble.util.asExpression

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class RideSoundSettings(
    val soundId: ResourceLocation,
    val volume: Expression = asExpression("1"),
    val pitch: Expression = asExpression("1"),
    val interval: Int = 20,
)

class RideSoundSettingsList(val sounds: List<RideSoundSettings> = emptyList()) {
    fun encode(buffer: FriendlyByteBuf) {
        buffer.writeVarInt(sounds.size)
        sounds.forEach {
            buffer.writeUtf(it.soundId.toString())
            buffer.writeUtf(it.volume.originalString)
            buffer.writeUtf(it.pitch.originalString)
            buffer.writeVarInt(it.interval)
        }
    }

    companion object {
        fun decode(buffer: FriendlyByteBuf) = RideSoundSettingsList(List(buffer.readVarInt()) {
            RideSoundSettings(
                ResourceLocation.parse(buffer.readUtf()),
                asExpression(buffer.readUtf()),
                asExpression(buffer.readUtf()),
                buffer.readVarInt(),
            )
        })
    }
}
