/*
 * Helicopter free movement that takes its ride sounds from its settings but its tuning from the
 * shared bird numbers.
 */
package local.irochibattle.cobble.api.riding.behaviour.types.air

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.api.riding.behaviour.types.FreeMoveBehaviour
import local.irochibattle.cobble.util.cobblemonResource

class HelicopterBehaviour : FreeMoveBehaviour<HelicopterSettings>() {
    override val key = KEY

    /**
     * The settings argument is unused here; null makes birdNumbers read every expression from the
     * global bird settings.
     */
    override fun numbers(settings: HelicopterSettings, vehicle: PixelmonEntity): Numbers {
        return BirdBehaviour.birdNumbers(null, vehicle)
    }

    override fun sounds(settings: HelicopterSettings) = settings.rideSounds

    companion object {
        val KEY = cobblemonResource("air/helicopter")
    }
}
