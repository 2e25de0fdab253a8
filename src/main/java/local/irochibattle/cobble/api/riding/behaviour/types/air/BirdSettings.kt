/*
 * Per-species bird riding settings: a stat-range map, ride sounds and five optional expressions
 * that BirdBehaviour.birdNumbers prefers over the global bird values. encode and decode must list
 * the fields in exactly the same order for the buffer to line up.
 */
package local.irochibattle.cobble.api.riding.behaviour.types.air

import com.quanefen.molang.Expression

import kotlin.ranges.IntRange

import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourSettings
import local.irochibattle.cobble.api.riding.sound.RideSoundSettingsList
import local.irochibattle.cobble.api.riding.stats.RidingStat
import local.irochibattle.cobble.util.readNullableExpression
import local.irochibattle.cobble.util.readRidingStats
import local.irochibattle.cobble.util.writeNullableExpression
import local.irochibattle.cobble.util.writeRidingStats

import net.minecraft.network.RegistryFriendlyByteBuf

class BirdSettings : RidingBehaviourSettings {
    override val key = BirdBehaviour.KEY
    override val stats = mutableMapOf<RidingStat, IntRange>()

    /**
     * Only decode sets it, so it stays null unless read from a buffer.
     */
    var infiniteStamina: Expression? = null
        private set
    var speedExpr: Expression? = null
    var accelerationExpr: Expression? = null
    var glideSpeedExpr: Expression? = null
        private set
    var staminaExpr: Expression? = null

    var rideSounds = RideSoundSettingsList()

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeRidingStats(stats)
        rideSounds.encode(buffer)
        buffer.writeNullableExpression(infiniteStamina)
        // glideSpeedExpr is written before speedExpr, unlike the declaration order. decode reads
        // in this same sequence, so swapping one side alone would shift every later field.
        buffer.writeNullableExpression(glideSpeedExpr)
        buffer.writeNullableExpression(speedExpr)
        buffer.writeNullableExpression(accelerationExpr)
        buffer.writeNullableExpression(staminaExpr)
    }

    override fun decode(buffer: RegistryFriendlyByteBuf) {
        // putAll merges into the existing map rather than replacing it, so entries already present
        // and absent from the buffer remain.
        stats.putAll(buffer.readRidingStats())
        rideSounds = RideSoundSettingsList.decode(buffer)
        infiniteStamina = buffer.readNullableExpression()
        glideSpeedExpr = buffer.readNullableExpression()
        speedExpr = buffer.readNullableExpression()
        accelerationExpr = buffer.readNullableExpression()
        staminaExpr = buffer.readNullableExpression()
    }

    override fun calculate(stat: RidingStat, boostAmount: Float): Float {
        return super.calculate(stat, boostAmount)
    }
}
