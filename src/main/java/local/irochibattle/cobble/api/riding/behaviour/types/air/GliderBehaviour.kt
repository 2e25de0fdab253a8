/*
 * Glider free movement that shares the bird tuning and only picks its own ride sounds.
 */
package local.irochibattle.cobble.api.riding.behaviour.types.air

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.api.riding.behaviour.types.FreeMoveBehaviour
import local.irochibattle.cobble.util.cobblemonResource

class GliderBehaviour : FreeMoveBehaviour<GliderSettings>() {
    override val key = KEY

    /**
     * Passes null, so the glider's own settings never affect the numbers; every value comes from
     * the global bird settings.
     */
    override fun numbers(settings: GliderSettings, vehicle: PixelmonEntity): Numbers {
        return BirdBehaviour.birdNumbers(null, vehicle)
    }

    override fun sounds(settings: GliderSettings) = settings.rideSounds

    companion object {
        val KEY = cobblemonResource("air/glider")
    }
}
