/*
 * Gives shared code a Cobblemon-named holder for the mod id, logger and ride settings.
 */
package local.irochibattle.cobble

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import local.irochibattle.IrochiBattle

import org.slf4j.Logger

object Cobblemon {
    const val MODID = "cobblemon"
    @JvmField val LOGGER: Logger = IrochiBattle.LOGGER
    @JvmStatic val config = CobbleRideConfig
}
