/*
 * The global riding settings: the bird expressions air rides fall back on. Read from
 * data/irochibattle/riding/ride_settings.json on reload (defaults below when absent) and sent to
 * each player with RideSettingsSyncPacket.
 */
package local.irochibattle.cobble

import local.irochibattle.cobble.api.riding.behaviour.types.air.BirdSettings
import local.irochibattle.cobble.net.messages.client.data.RideSettingsSyncPacket
import local.irochibattle.cobble.ride.RideRegistry

import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.packs.resources.ResourceManager

object CobblemonRideSettings {
    private val FILE = ResourceLocation.fromNamespaceAndPath("irochibattle", "riding/ride_settings.json")

    private const val DEFAULTS = """{"bird": {"infiniteStamina": "0", "speedExpr": "10", "accelerationExpr": "0.2",
        "glideSpeedExpr": "2", "staminaExpr": "10"}}"""

    private class File(val bird: BirdSettings? = null)

    var bird: BirdSettings = parse(DEFAULTS)

    private fun parse(json: String) = RideRegistry.gson.fromJson(json, File::class.java).bird ?: BirdSettings()

    fun reload(manager: ResourceManager) {
        val resource = manager.getResource(FILE).orElse(null)
        bird = parse(resource?.openAsReader()?.use { it.readText() } ?: DEFAULTS)
    }

    fun sync(player: ServerPlayer) {
        CobblemonNetwork.sendPacketToPlayer(player, RideSettingsSyncPacket(bird))
    }
}
