/*
 * Runs one Pokémon's ride: its behaviours by style, the style in use with its settings and state,
 * and the registry from behaviour key to behaviour and settings. The land style is taken when the
 * Pokémon has one, else its first. On the driver's client, tick sends the state to the server
 * when it changed.
 */
package local.irochibattle.cobble.api.riding.behaviour

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import io.netty.buffer.Unpooled

import local.irochibattle.cobble.CobblemonNetwork
import local.irochibattle.cobble.api.riding.RidingStyle
import local.irochibattle.cobble.api.riding.behaviour.types.air.BirdBehaviour
import local.irochibattle.cobble.api.riding.behaviour.types.air.BirdSettings
import local.irochibattle.cobble.api.riding.behaviour.types.air.GliderBehaviour
import local.irochibattle.cobble.api.riding.behaviour.types.air.GliderSettings
import local.irochibattle.cobble.api.riding.behaviour.types.air.HelicopterBehaviour
import local.irochibattle.cobble.api.riding.behaviour.types.air.HelicopterSettings
import local.irochibattle.cobble.entity.pokemon.rideData
import local.irochibattle.cobble.net.messages.server.pokemon.update.ServerboundUpdateRidingStatePacket

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class RidingController(val entity: PixelmonEntity, val behaviours: Map<RidingStyle, RidingBehaviourSettings>) {

    class Context(
        val style: RidingStyle,
        val behaviour: RidingBehaviour<RidingBehaviourSettings, RidingBehaviourState>,
        val settings: RidingBehaviourSettings,
        val state: RidingBehaviourState,
    )

    var context: Context? = start(behaviours[RidingStyle.LAND]?.let { RidingStyle.LAND } ?: behaviours.keys.firstOrNull())
        private set

    val behaviour get() = context?.behaviour

    private fun start(style: RidingStyle?): Context? {
        val settings = behaviours[style] ?: return null
        val behaviour = behaviourFor(settings.key) ?: return null
        return Context(style!!, behaviour, settings, behaviour.createDefaultState(settings))
    }

    fun tick() {
        val context = context ?: return
        if (!entity.level().isClientSide || !entity.isControlledByLocalInstance) return
        val previous = entity.rideData.previousRidingState ?: return
        if (!context.state.shouldSync(previous)) return
        CobblemonNetwork.sendToServer(ServerboundUpdateRidingStatePacket(entity.id, bytes(context.state)))
        context.state.synced()
    }

    companion object {
        private val BEHAVIOURS: Map<ResourceLocation, Pair<RidingBehaviour<*, *>, () -> RidingBehaviourSettings>> = mapOf(
            BirdBehaviour.KEY to (BirdBehaviour() to ::BirdSettings),
            GliderBehaviour.KEY to (GliderBehaviour() to ::GliderSettings),
            HelicopterBehaviour.KEY to (HelicopterBehaviour() to ::HelicopterSettings),
        )

        @Suppress("UNCHECKED_CAST")
        fun behaviourFor(key: ResourceLocation) =
            BEHAVIOURS[key]?.first as RidingBehaviour<RidingBehaviourSettings, RidingBehaviourState>?

        /** Fresh settings for the behaviour with this key, or null for an unknown key. */
        fun settings(key: ResourceLocation): RidingBehaviourSettings? = BEHAVIOURS[key]?.second?.invoke()

        fun bytes(state: RidingBehaviourState): ByteArray {
            val buffer = FriendlyByteBuf(Unpooled.buffer())
            state.encode(buffer)
            return ByteArray(buffer.readableBytes()).also { buffer.readBytes(it) }
        }
    }
}
