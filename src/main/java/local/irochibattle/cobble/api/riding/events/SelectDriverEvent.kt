/*
 * Picks which rider drives: riders are suggested with a priority, and the highest wins; without
 * suggestions the first rider drives.
 */
package local.irochibattle.cobble.api.riding.events

import net.minecraft.world.entity.LivingEntity

class SelectDriverEvent(val riders: Set<LivingEntity>) {
    private val suggestions = HashMap<LivingEntity, Int>()

    fun suggest(rider: LivingEntity, priority: Int) {
        if (rider in riders) suggestions[rider] = priority
    }

    fun result(): LivingEntity? = suggestions.maxByOrNull { it.value }?.key ?: riders.firstOrNull()
}
