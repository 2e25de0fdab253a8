/*
 * Bird-style free movement whose tuning numbers come from expressions resolved against the
 * vehicle's runtime; the glider and helicopter behaviours reuse birdNumbers with only the global
 * bird settings.
 */
package local.irochibattle.cobble.api.riding.behaviour.types.air

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.CobblemonRideSettings
import local.irochibattle.cobble.api.riding.behaviour.types.FreeMoveBehaviour
import local.irochibattle.cobble.entity.pokemon.getRuntime
import local.irochibattle.cobble.util.cobblemonResource
import local.irochibattle.cobble.util.resolveBoolean
import local.irochibattle.cobble.util.resolveDouble

class BirdBehaviour : FreeMoveBehaviour<BirdSettings>() {
    override val key = KEY

    override fun numbers(settings: BirdSettings, vehicle: PixelmonEntity): Numbers {
        return birdNumbers(settings, vehicle)
    }

    override fun sounds(settings: BirdSettings) = settings.rideSounds

    companion object {
        val KEY = cobblemonResource("air/bird")

        /**
         * Each expression is chosen field by field, so a settings object missing one falls back to
         * the global bird value for that field alone. Null settings use globals throughout, and a
         * missing global throws. Speed is divided by 20, so a value of 10 becomes 0.5.
         */
        fun birdNumbers(settings: BirdSettings?, vehicle: PixelmonEntity): Numbers {
            val global = CobblemonRideSettings.bird
            val runtime = vehicle.getRuntime()
            return Numbers(
                runtime.resolveDouble(settings?.speedExpr ?: global.speedExpr!!) / 20.0,
                runtime.resolveDouble(settings?.accelerationExpr ?: global.accelerationExpr!!),
                runtime.resolveDouble(settings?.staminaExpr ?: global.staminaExpr!!),
                runtime.resolveDouble(settings?.glideSpeedExpr ?: global.glideSpeedExpr!!),
                runtime.resolveBoolean(settings?.infiniteStamina ?: global.infiniteStamina!!)
            )
        }
    }
}
