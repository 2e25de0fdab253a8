/*
 * Helicopter settings hold just a stat-range map and ride sounds, with no tuning expressions,
 * because HelicopterBehaviour draws those from the global bird values.
 */
package local.irochibattle.cobble.api.riding.behaviour.types.air

import kotlin.ranges.IntRange

import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourSettings
import local.irochibattle.cobble.api.riding.sound.RideSoundSettingsList
import local.irochibattle.cobble.api.riding.stats.RidingStat
import local.irochibattle.cobble.util.readRidingStats
import local.irochibattle.cobble.util.writeRidingStats

import net.minecraft.network.RegistryFriendlyByteBuf

class HelicopterSettings : RidingBehaviourSettings {
    override val key = HelicopterBehaviour.KEY
    override val stats = mutableMapOf<RidingStat, IntRange>()

    var rideSounds = RideSoundSettingsList()

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeRidingStats(stats)
        rideSounds.encode(buffer)
    }

    /**
     * Mirrors encode's order, stats then sounds; stats are merged with putAll, so decoding into a
     * used instance keeps earlier entries that are not in the buffer.
     */
    override fun decode(buffer: RegistryFriendlyByteBuf) {
        stats.putAll(buffer.readRidingStats())
        rideSounds = RideSoundSettingsList.decode(buffer)
    }

    /**
     * Adds nothing to the base calculation.
     */
    override fun calculate(stat: RidingStat, boostAmount: Float): Float {
        return super.calculate(stat, boostAmount)
    }
}
