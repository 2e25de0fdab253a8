/*
 * A behaviour's per-species settings: the behaviour key, a range per stat, and the buffer codec.
 */
package local.irochibattle.cobble.api.riding.behaviour

import local.irochibattle.cobble.api.riding.stats.RidingStat

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

interface RidingBehaviourSettings {
    val key: ResourceLocation
    val stats: Map<RidingStat, IntRange>

    fun encode(buffer: RegistryFriendlyByteBuf)

    fun decode(buffer: RegistryFriendlyByteBuf)

    /**
     * The stat's value on its range, the boost (0 to 1) moving it from first to last; a stat
     * without a range is 0.
     */
    fun calculate(stat: RidingStat, boostAmount: Float): Float {
        val range = stats[stat] ?: return 0f
        return range.first + (range.last - range.first) * boostAmount.coerceIn(0f, 1f)
    }
}
