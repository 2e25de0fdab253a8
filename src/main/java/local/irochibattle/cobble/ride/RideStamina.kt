/*
 * A Pokémon's ride stamina and stat boosts, kept in its persistent data between rides; broadcast
 * sends them to a rider.
 */
package local.irochibattle.cobble.ride

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.CobblemonNetwork
import local.irochibattle.cobble.api.riding.stats.RidingStat
import local.irochibattle.cobble.entity.pokemon.rideData

import net.minecraft.server.level.ServerPlayer

object RideStamina {
    private const val STAMINA = "irochibattle:ride_stamina"
    private const val BOOST = "irochibattle:ride_boost_"

    /** Full (1) when nothing was saved. */
    fun load(entity: PixelmonEntity): Float {
        val data = entity.persistentData
        return if (data.contains(STAMINA)) data.getFloat(STAMINA) else 1f
    }

    fun save(entity: PixelmonEntity, stamina: Float) = entity.persistentData.putFloat(STAMINA, stamina)

    fun loadBoosts(entity: PixelmonEntity): Map<RidingStat, Float> {
        val data = entity.persistentData
        return RidingStat.entries.filter { data.contains(BOOST + it.name) }.associateWith { data.getFloat(BOOST + it.name) }
    }

    fun broadcast(entity: PixelmonEntity, player: ServerPlayer) {
        val data = entity.rideData
        CobblemonNetwork.sendPacketToPlayer(player, RideEntitySyncPacket(entity.id, data.rideStamina, data.rideBoosts))
    }
}
