/*
 * Plays a ridden Pokémon's ride sounds on the client: each sound of the active behaviour every
 * interval ticks while ridden; stop starts the count over.
 */
package local.irochibattle.cobble.api.riding.sound

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.entity.pokemon.ifRidingAvailable
import local.irochibattle.cobble.entity.pokemon.runtime
import local.irochibattle.cobble.util.resolveDouble

import net.minecraft.sounds.SoundEvent

class RideSoundManager(val entity: PixelmonEntity) {
    private var ticks = 0

    fun tick() {
        entity.ifRidingAvailable { behaviour, settings, _ ->
            for (sound in behaviour.sounds(settings).sounds) {
                if (ticks % sound.interval.coerceAtLeast(1) != 0) continue
                entity.playSound(
                    SoundEvent.createVariableRangeEvent(sound.soundId),
                    entity.runtime.resolveDouble(sound.volume).toFloat(),
                    entity.runtime.resolveDouble(sound.pitch).toFloat(),
                )
            }
        }
        ticks++
    }

    fun stop() {
        ticks = 0
    }
}
