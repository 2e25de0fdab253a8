/*
 * Holds the riding properties loaded from datapacks and resolves them for each Pixelmon form.
 * Loader reads the JSON files, keeps only the irochibattle namespace, and passes the result to
 * set, which RidePropertiesSyncPacket also calls on the client. propertiesFor tries the candidates
 * from keysFor in order and memoises the result per Stats instance, so cached answers are only
 * valid until the next set.
 */
package local.irochibattle.cobble.ride

import com.quanefen.molang.Expression
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.pixelmonmod.pixelmon.api.pokemon.species.Species
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats

import java.util.Collections
import java.util.IdentityHashMap
import java.util.Locale

import local.irochibattle.IrochiBattle
import local.irochibattle.cobble.CobblemonNetwork
import local.irochibattle.cobble.CobblemonRideSettings
import local.irochibattle.cobble.api.riding.RidingProperties
import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourSettings
import local.irochibattle.cobble.api.riding.sound.RideSoundSettingsList
import local.irochibattle.cobble.entity.pokemon.RideData
import local.irochibattle.cobble.util.adapters.ExpressionAdapter
import local.irochibattle.cobble.util.adapters.IdentifierAdapter
import local.irochibattle.cobble.util.adapters.IntRangeAdapter
import local.irochibattle.cobble.util.adapters.RideSoundSettingsListAdapter
import local.irochibattle.cobble.util.adapters.RidingBehaviourSettingsAdapter

import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener
import net.minecraft.util.profiling.ProfilerFiller
import net.neoforged.neoforge.event.AddReloadListenerEvent
import net.neoforged.neoforge.event.OnDatapackSyncEvent

object RideRegistry {

    /* 자료 세대 카운터. 탑승 데이터가 새로 설정될 때마다 증가한다. */
    @Volatile
    var generation: Int = 0
        private set

    @Volatile
    private var byKey: Map<String, RidingProperties> = emptyMap()
    /**
     * Keyed by identity, so two equal but distinct Stats objects get separate entries; misses are
     * cached as RideData.EMPTY.
     */
    private val cache: MutableMap<Stats, RidingProperties> = Collections.synchronizedMap(IdentityHashMap())

    /**
     * Loader uses this to turn each JSON file into RidingProperties, with the registered adapters
     * handling ranges, identifiers, expressions, behaviours and sound lists.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(IntRange::class.java, IntRangeAdapter)
        .registerTypeAdapter(ResourceLocation::class.java, IdentifierAdapter)
        .registerTypeAdapter(Expression::class.java, ExpressionAdapter)
        .registerTypeAdapter(RidingBehaviourSettings::class.java, RidingBehaviourSettingsAdapter)
        .registerTypeAdapter(RideSoundSettingsList::class.java, RideSoundSettingsListAdapter)
        .disableHtmlEscaping()
        .enableComplexMapKeySerialization()
        .create()

    fun all(): Map<String, RidingProperties> = this.byKey

    fun set(values: Map<String, RidingProperties>) {
        this.byKey = values
        // Clearing after the swap drops lookups made against the old map.
        this.cache.clear()
        this.generation++
    }

    /**
     * For example, "Mr. Mime" becomes "mr. mime", then "mr.mime", then "mrmime".
     */
    @JvmStatic
    fun speciesKey(species: Species): String = species.name.lowercase(Locale.ROOT)
        .replace(" ", "")
        .replace(".", "")
        .replace("-", "")

    /* 폼 키(종_폼)를 먼저, 종 키를 다음으로 두고 각각 특수문자를 지운 변형도 함께 넣는다. */
    @JvmStatic
    fun keysFor(form: Stats): List<String> {
        val species = form.parentSpecies ?: return emptyList()
        val base = speciesKey(species)
        val formName = form.name?.lowercase(Locale.ROOT)?.replace(" ", "")
            ?.replace(".", "")?.replace("-", "") ?: ""

        val candidates = buildList {
            if (formName.isNotEmpty() && formName != "base" && formName != "none") {
                add("${base}_$formName")
            }
            add(base)
        }
        // Each candidate is followed by a copy with every character outside a-z, 0-9 and
        // underscore removed, and distinct drops copies that did not change. For example, species
        // "Flabébé" with form "base" yields ["flabébé", "flabb"].
        return candidates
            .flatMap { listOf(it, it.replace(Regex("[^a-z0-9_]"), "")) }
            .distinct()
    }

    @JvmStatic
    fun keyFor(form: Stats): String? = this.keysFor(form).firstOrNull(this.byKey::containsKey)

    @JvmStatic
    fun propertiesFor(form: Stats): RidingProperties = this.cache.getOrPut(form) {
        keyFor(form)?.let { key -> this.byKey[key] } ?: RideData.EMPTY
    }

    @JvmStatic
    fun rideable(form: Stats?): Boolean {
        if (form == null) return false
        val properties = propertiesFor(form)
        return properties.behaviours != null && properties.seats.isNotEmpty()
    }

    @JvmStatic
    fun onAddReloadListeners(event: AddReloadListenerEvent) {
        event.addListener(Loader)
    }

    @JvmStatic
    fun onDatapackSync(event: OnDatapackSyncEvent) {
        val player = event.player
        // A null player means every online player should receive the sync.
        val targets = if (player != null) listOf(player) else event.playerList.players
        val properties = RidePropertiesSyncPacket(this.byKey)

        targets.forEach { target ->
            /* 기본 탑승 설정과 탑승 데이터를 함께 보낸다. */
            CobblemonRideSettings.sync(target)
            CobblemonNetwork.sendPacketToPlayer(target, properties)
        }
    }

    private object Loader : SimpleJsonResourceReloadListener(Gson(), "riding/properties") {

        override fun apply(
            values: Map<ResourceLocation, JsonElement>,
            manager: ResourceManager,
            profiler: ProfilerFiller
        ) {
            /* 기본 설정을 먼저 다시 읽는다. */
            try {
                // A failure here is logged, and the ride properties still load.
                CobblemonRideSettings.reload(manager)
            } catch (error: Exception) {
                IrochiBattle.LOGGER.error("코블몬 탑승 기본 설정(ride_settings)을 읽지 못했습니다", error)
            }

            val loaded = HashMap<String, RidingProperties>()
            values.forEach { (id, json) ->
                if (id.namespace != "irochibattle") return@forEach
                try {
                    // The key is the resource path under riding/properties without ".json". A file
                    // that fails to parse is logged and left out of the map.
                    loaded[id.path] = RideRegistry.gson.fromJson(json, RidingProperties::class.java)
                } catch (error: Exception) {
                    IrochiBattle.LOGGER.error("탑승 데이터 {} 를 읽지 못했습니다", id, error)
                }
            }
            RideRegistry.set(loaded)
            IrochiBattle.LOGGER.info("코블몬 탑승 데이터 {}종을 읽었습니다", loaded.size)
        }

    }

}
