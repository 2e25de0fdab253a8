/*
 * Updates each mounted Pokémon's locators at most once and keeps the partial tick used, so later
 * callers can read it back. After the first call for an entity id, setup does nothing for that id
 * until reset clears the map.
 */
package local.irochibattle.cobble.client

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.entity.pokemon.getDelegate

/**
 * 탑승 중인 포켓몬의 로케이터를 엔티티마다 한 번만 갱신하고, 그때의 partialTick을 기록한다.
 */
object MountedPokemonAnimationRenderController {

    /** 로케이터를 이미 갱신한 엔티티 id별 partialTick. */
    private val forcedDeltas = mutableMapOf<Int, Float>()

    fun setup(pokemon: PixelmonEntity, partialTickTime: Float) {
        if (pokemon.id in forcedDeltas) return
        getDelegate(pokemon).updateLocators(partialTickTime)
        forcedDeltas[pokemon.id] = partialTickTime
    }

    /** setup에서 기록한 partialTick. 처리한 적 없으면 null. */
    fun getPartialTick(pokemon: PixelmonEntity): Float? = forcedDeltas[pokemon.id]

    fun reset() {
        forcedDeltas.clear()
    }
}
