/*
 * Glider settings hold only a stat-range map and ride sounds, since GliderBehaviour takes its
 * tuning numbers from the global bird values.
 */
package local.irochibattle.cobble.api.riding.behaviour.types.air

import kotlin.ranges.IntRange

import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourSettings
import local.irochibattle.cobble.api.riding.sound.RideSoundSettingsList
import local.irochibattle.cobble.api.riding.stats.RidingStat
import local.irochibattle.cobble.util.readRidingStats
import local.irochibattle.cobble.util.writeRidingStats

import net.minecraft.network.RegistryFriendlyByteBuf

class GliderSettings : RidingBehaviourSettings {
    override val key = GliderBehaviour.KEY
    override val stats = mutableMapOf<RidingStat, IntRange>()

    var rideSounds = RideSoundSettingsList()

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeRidingStats(stats)
        rideSounds.encode(buffer)
    }

    /**
     * Reads stats then sounds, the order encode writes them; putAll adds to any stats already in
     * the map instead of clearing it first.
     */
    override fun decode(buffer: RegistryFriendlyByteBuf) {
        stats.putAll(buffer.readRidingStats())
        rideSounds = RideSoundSettingsList.decode(buffer)
    }

    /**
     * Only defers to the base calculation.
     */
    override fun calculate(stat: RidingStat, boostAmount: Float): Float {
        return super.calculate(stat, boostAmount)
    }
}
