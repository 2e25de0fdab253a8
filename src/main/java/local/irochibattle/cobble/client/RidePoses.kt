/*
 * Chooses and animates riding poses on the client for ridden entities. tick runs once per tick per
 * entity and picks a Row for the current pose type from a JSON index, or from default rows, and
 * starts timed transitions between rows. pose, called per frame, turns the chosen row into
 * per-bone positions and rotations and eases between the old and new rows during a transition. A
 * row either samples a clip from a cached pack on top of a reference clip, adding response clips
 * driven by tokens, or falls back to a named scene animation. Per-entity State lives in a weak map
 * that only tick creates, so pose returns null until tick has run.
 */
package local.irochibattle.cobble.client

import com.quanefen.molang.Expression
import com.quanefen.molang.runtime.MoLangRuntime
import com.quanefen.molang.runtime.MoParams
import com.quanefen.molang.runtime.value.DoubleValue
import com.quanefen.molang.runtime.value.MoValue
import com.quanefen.molang.runtime.value.StringValue
import com.google.common.collect.MapMaker
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import local.irochibattle.ClipIndex
import local.irochibattle.IrochiBattle
import local.irochibattle.client.PoseLayers
import local.irochibattle.client.PoseLayers.Clip
import local.irochibattle.cobble.api.riding.RidingStyle
import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviour
import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourSettings
import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourState
import local.irochibattle.cobble.entity.PoseType
import local.irochibattle.cobble.entity.pokemon.getRideData
import local.irochibattle.cobble.entity.pokemon.getRidingAnimationData
import local.irochibattle.cobble.entity.pokemon.getRidingController
import local.irochibattle.cobble.entity.pokemon.ifRidingAvailableSupply
import local.irochibattle.cobble.ride.RideHooks
import local.irochibattle.cobble.util.asExpression
import local.irochibattle.cobble.util.resolveBoolean
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceLocation
import net.minecraft.tags.TagKey
import org.joml.Quaternionf
import org.joml.Vector3f

object RidePoses {
    /**
     * While walking, a local forward velocity below -0.01 counts as moving backward and reverses
     * both clocks.
     */
    private const val BACKWARD_SPEED = 0.01

    /**
     * Pose types not listed here make callers use "idle".
     */
    private val PIXELMON_ANIMATION = mapOf(
        PoseType.STAND to "idle",
        PoseType.NONE to "idle",
        PoseType.WALK to "walk",
        PoseType.HOVER to "fly",
        PoseType.FLY to "fly",
        PoseType.SWIM to "swim",
        PoseType.FLOAT to "idle_swim",
    )

    /**
     * Used when a species has no index entry or an empty row list. Each row has 10 transform ticks
     * and no clip, so source always falls back to a scene animation.
     */
    private val DEFAULT_ROWS = listOf(
        PoseType.STAND, PoseType.WALK, PoseType.HOVER, PoseType.FLY, PoseType.SWIM, PoseType.FLOAT,
    ).map { Row(it.name.lowercase(), setOf(it), 10, null, emptyList(), null, emptyMap(), null, "ground", emptyList()) }

    /**
     * Read once when the object initializes. It stays empty if the resource is missing or fails to
     * parse.
     */
    private val INDEX = load()
    /**
     * Weak keys let an entity's state go once the entity is collected. An entity having an entry
     * here is what active reports.
     */
    private val STATES = MapMaker().weakKeys().makeMap<AbstractClientEntity, State>()
    /**
     * Keyed by the value of key(). Entries stay until clearCache runs.
     */
    private val PACKS = HashMap<String, Map<String, Clip>>()

    // Remainder that is never negative.
    private fun floorMod(x: Double, m: Double) = (x % m + m) % m

    /**
     * The next pack lookup reads the pack resource again.
     */
    @JvmStatic
    fun clearCache() = PACKS.clear()

    /**
     * Returns null unless the entity is a PixelmonEntity with passengers, handled by RideHooks and
     * with a controlling passenger. tick treats null as no longer ridden.
     */
    private fun ridden(entity: AbstractClientEntity) = (entity as? PixelmonEntity)?.takeIf {
        it.passengers.isNotEmpty() && RideHooks.handled(it) && it.hasControllingPassenger()
    }

    /**
     * Stays true after the rider leaves until tick has blended the last row out and removed the
     * state.
     */
    @JvmStatic
    fun active(entity: AbstractClientEntity) = entity in STATES

    /**
     * Null when not ridden. Otherwise it gives the scene animation mapped from the current pose
     * type.
     */
    @JvmStatic
    fun animationName(entity: AbstractClientEntity)
        = ridden(entity)?.let { PIXELMON_ANIMATION[getRideData(it).poseType] ?: "idle" }

    @JvmStatic
    fun tick(entity: AbstractClientEntity) {
        // Once the rider leaves, an entity that still has state keeps ticking so it can blend out.
        val pokemon = ridden(entity)
        if (pokemon == null && entity !in STATES) return

        val state = STATES.computeIfAbsent(entity) { State() }
        // Whole ticks here. pose adds partialTick to get the same time base.
        val age = entity.tickCount.toFloat()

        // For example, a walk with local z velocity -0.02 gives walkSign -1.
        val backward = pokemon != null
                && getRideData(pokemon).poseType == PoseType.WALK
                && getRidingAnimationData(pokemon).localVelocitySpring.value.z < -BACKWARD_SPEED
        val walkSign = if (backward) -1f else 1f

        // Turning both clocks at their current inputs keeps their outputs continuous. If ageClock
        // reads 100 at age 100 and flips to -1, it reads 95 at age 105.
        if (walkSign != state.ageClock.sign) {
            state.ageClock.turn(age, walkSign)
            state.limbClock.turn(entity.walkAnimation.position(), walkSign)
        }

        // Nothing changes until the transition length has passed. Then the target becomes current
        // and selection continues in this same tick.
        if (state.transitioning) {
            if (age - state.start < state.ticks) return
            state.current = state.to
            state.transitioning = false
            state.from = null
            state.to = null
        }

        val current = state.current
        // With no rider, an existing row blends toward a null row over its transformTicks, which
        // plays entity.animation. On a later tick, current is null and the state is removed.
        if (pokemon == null) {
            if (current == null) {
                STATES.remove(entity)
                return
            }
            move(state, current, null, current.transformTicks, age)
            return
        }

        val pose = getRideData(pokemon).poseType
        val rows = rows(pokemon)
        // The current row is kept while it still matches the pose and passes suitable. Row order
        // only matters when a switch happens.
        if (current != null && pose in current.types && suitable(pokemon, current)) return

        // Takes the first suitable row in index order. If none is suitable it takes the first row
        // even though it failed, and rows is never empty.
        val desired = rows.firstOrNull { pose in it.types && suitable(pokemon, it) } ?: rows.first()
        if (desired == current) return
        // With no previous row, the transition from the scene animation lasts transformToTicks, or
        // 10.
        if (current == null) move(state, null, desired, desired.transformToTicks ?: 10, age)
        else if (current.transformTicks <= 0)
            // A current row with non-positive transformTicks switches instantly. It takes the
            // first suitable row sharing desired's first pose type, otherwise desired.
            state.current = rows.firstOrNull { desired.types.first() in it.types && suitable(pokemon, it) } ?: desired
        else move(state, current, desired, desired.transformToTicks ?: current.transformTicks, age)
    }

    /**
     * A non-positive length swaps rows at once. Otherwise it records the endpoints and timing that
     * tick and pose read. A null endpoint means the scene animation fallback.
     */
    private fun move(state: State, from: Row?, to: Row?, ticks: Int, age: Float) {
        if (ticks <= 0) state.current = to
        else {
            state.from = from
            state.to = to
            state.start = age
            state.ticks = ticks
            state.transitioning = true
        }
    }

    /**
     * Returns null for entities without state, so the caller keeps its own animation.
     */
    @JvmStatic
    fun pose(entity: AbstractClientEntity, scene: Scene, partialTick: Float): Map<String, Bone>? {
        val state = STATES[entity] ?: return null
        val age = entity.tickCount + partialTick
        // Stored so describe can check whether clips fit without a scene argument.
        state.lastScene = scene
        if (!state.transitioning) return source(entity, state, scene, state.current, age, partialTick)
        // The weight eases with a sine curve. Ratio 0, 0.5 and 1 give 0, 0.5 and 1, and ratio 0.25
        // gives about 0.146.
        val ratio = ((age - state.start) / state.ticks).coerceIn(0f, 1f)
        val weight = (0.5 + sin(PI * (ratio - 0.5)) * 0.5).toFloat().coerceIn(0f, 1f)
        state.lastWeight = weight
        // Both endpoints are sampled at the same age, so each keeps animating while they are
        // mixed.
        return blend(scene,
            source(entity, state, scene, state.from, age, partialTick),
            source(entity, state, scene, state.to, age, partialTick), weight)
    }

    /**
     * Builds a debug label: "from>to:weight" during a transition or the current row's label, then
     * the age clock sign and both clock readings. It returns "-" without state.
     */
    @JvmStatic
    fun describe(entity: AbstractClientEntity): String {
        val state = STATES[entity] ?: return "-"
        // lastWeight comes from the most recent pose call and is not recomputed here.
        val label = if (state.transitioning)
            "%s>%s:%.2f".format(describeLabel(entity, state, state.from), describeLabel(entity, state, state.to), state.lastWeight)
        else describeLabel(entity, state, state.current)
        return "%s clock=%+.0f:%.1f:%.2f".format(
            label,
            state.ageClock.sign,
            state.ageClock.at(entity.tickCount.toFloat()),
            state.limbClock.at(entity.walkAnimation.position()))
    }

    /**
     * A clip row that cannot be resolved (no pack, clip, reference or fit) falls back to the scene
     * animation, timed by ageClock so backward walking plays in reverse.
     */
    private fun source(
        entity: AbstractClientEntity, state: State, scene: Scene, row: Row?, age: Float, partialTick: Float,
    ): Map<String, Bone> {
        if (row?.clip != null) {
            val pose = clipPose(entity, state, scene, row, age, partialTick)
            if (pose != null) return pose
        }
        return pixelmonPose(scene, fallback(entity, row), state.ageClock.at(age))
    }

    /**
     * The AIR riding style forces "fly" whatever the row says.
     */
    private fun fallback(entity: AbstractClientEntity, row: Row?): String = when {
        row == null -> entity.animation
        (entity as? PixelmonEntity)?.getRidingController()?.context?.style == RidingStyle.AIR -> "fly"
        else -> row.pixelmon
    }

    /**
     * Time is in animation units: age ticks × ticksPerSecond / 20, wrapped into the duration. With
     * 24 per second, age 50 gives 60, which wraps to 20 for a duration of 40. Negative clock
     * values wrap to positive.
     */
    private fun pixelmonPose(scene: Scene, name: String, age: Float): Map<String, Bone> {
        val animation = scene.getAnimationOrDefault(name, "idle") ?: return emptyMap()
        val time = if (animation.duration() > 0.0)
            floorMod(age * (animation.ticksPerSecond() / 20.0), animation.duration()).toFloat() else 0f
        return buildMap {
            for (channel in animation.nodeAnimations().values)
                // Vectors are copied so later blending can change them without touching the
                // channel's results.
                put(channel.nodeName(), Bone(
                    Vector3f(channel.calculateInterpolatedTranslation(time)),
                    Quaternionf(channel.calculateInterpolatedRotation(time))))
        }
    }

    /**
     * Needs the pack, the row's clip, the reference clip "ref_<mode>" and a reference that fits
     * the scene. It returns null if any is missing, including when no scene has been seen yet.
     */
    private fun clips(entity: AbstractClientEntity, scene: Scene?, row: Row): Pair<Clip, Clip>? {
        val pack = pack(entity) ?: return null
        val clip = row.clip?.let(pack::get) ?: return null
        val ref = pack["ref_${row.mode}"] ?: return null
        return if (scene != null && PoseLayers.fits(scene, ref)) clip to ref else null
    }

    /**
     * Builds the pose by copying each reference bone at time 0, then composing the clip's rotation
     * and adding its offset at the wrapped clock time. Finally it layers a response for each
     * token.
     */
    private fun clipPose(
        entity: AbstractClientEntity, state: State, scene: Scene, row: Row, age: Float, partialTick: Float,
    ): Map<String, Bone>? {
        val clipName = row.clip ?: return null
        // The pack is also needed later to look up response clips.
        val pack = pack(entity) ?: return null
        val (clip, ref) = clips(entity, scene, row) ?: return null
        // For example, a 40-tick clip with the clock at -5 samples tick 35.
        val time = if (clip.lengthTicks() > 0f)
            floorMod(state.ageClock.at(age).toDouble(), clip.lengthTicks().toDouble()).toFloat() else 0f
        val out = HashMap<String, Bone>(ref.bones().size * 2)
        for ((name, track) in ref.bones()) {
            // A reference track with no offset starts at the origin.
            val offset = PoseLayers.offsetAt(ref, track, 0f) ?: Vector3f()
            out[name] = Bone(offset, PoseLayers.rotationAt(ref, track, 0f))
        }
        for ((name, track) in clip.bones()) {
            // Clip bones missing from the reference are ignored.
            val bone = out[name] ?: continue
            bone.rotation.mul(PoseLayers.rotationAt(clip, track, time))
            PoseLayers.offsetAt(clip, track, time)?.let { bone.position.add(it) }
        }
        // Tokens only apply to PixelmonEntity. Other entities get the base plus the clip.
        val pokemon = entity as? PixelmonEntity ?: return out
        for (token in row.tokens) {
            // Wave tokens are computed from the clocks. Other tokens read riding spring data, and
            // near-zero values add nothing.
            val value = token.wave?.value(entity, state, age, partialTick)
                ?: ridingValue(pokemon, token.query, token.ticks, partialTick)
            if (abs(value) < 0.001) continue
            respond(pack, clipName, token.query, token.ticks, value, out)
        }
        return out
    }

    /**
     * Finds response clips named "<clip>|<query>.<ticks>|±0.5" and "±1" by the value's sign, and
     * clamps the magnitude to 1. Up to 0.5 it blends identity toward the half clip. Above that it
     * blends half toward full. For -0.8 that is the -0.5 and -1 clips with weight 0.6.
     */
    private fun respond(
        pack: Map<String, Clip>, clip: String, query: String, ticks: Int, value: Double, out: Map<String, Bone>,
    ) {
        val sign = if (value > 0) "+" else "-"
        val magnitude = abs(value).toFloat().coerceAtMost(1f)
        val half = pack["$clip|$query.$ticks|${sign}0.5"]
        val full = pack["$clip|$query.$ticks|${sign}1"]
        val (lo, hi, weight) = if (magnitude <= 0.5f) Triple(null, half, magnitude / 0.5f)
            else Triple(half, full, (magnitude - 0.5f) / 0.5f)

        // Covers bones present in either clip. Bones absent from the output pose are skipped.
        for (name in HashSet<String>().apply { lo?.bones()?.let { addAll(it.keys) }; hi?.bones()?.let { addAll(it.keys) } }) {
            val bone = out[name] ?: continue
            val a = lo?.bones()?.get(name)?.let { lo to it }
            val b = hi?.bones()?.get(name)?.let { hi to it }
            // A missing side counts as no rotation, so a single clip fades in from identity.
            val qa = a?.let { (c, t) -> PoseLayers.rotationAt(c, t, 0f) } ?: Quaternionf()
            val qb = b?.let { (c, t) -> PoseLayers.rotationAt(c, t, 0f) } ?: Quaternionf()
            bone.rotation.mul(qa.nlerp(qb, weight))
            val pa = a?.let { (c, t) -> PoseLayers.offsetAt(c, t, 0f) }
            val pb = b?.let { (c, t) -> PoseLayers.offsetAt(c, t, 0f) }
            // Position changes only when at least one clip has an offset for the bone. A missing
            // side counts as zero.
            if (pa != null || pb != null) bone.position.add((pa ?: Vector3f()).lerp(pb ?: Vector3f(), weight))
        }
    }

    /**
     * Bones present on only one side blend against the scene's bind pose, or else against the
     * other side's value. Results are fresh copies.
     */
    private fun blend(scene: Scene, a: Map<String, Bone>, b: Map<String, Bone>, weight: Float): Map<String, Bone> {
        val out = HashMap<String, Bone>(a.size + b.size)
        for (name in a.keys + b.keys) {
            val from = a[name] ?: bind(scene, name) ?: b[name] ?: continue
            val to = b[name] ?: bind(scene, name) ?: from
            out[name] = Bone(
                Vector3f(from.position).lerp(to.position, weight),
                Quaternionf(from.rotation).nlerp(to.rotation, weight))
        }
        return out
    }

    /**
     * Reads the node's own transform. Returns null when the scene has no node of that name.
     */
    private fun bind(scene: Scene, name: String): Bone? {
        val node = scene.getNode(name) ?: return null
        val matrix = node.transformation()
        return Bone(matrix.getTranslation(Vector3f()), matrix.getNormalizedRotation(Quaternionf()))
    }

    /**
     * Every set style and flag check must pass. If conditions exist, at least one must evaluate
     * true, and an expression that throws counts as false.
     */
    private fun suitable(pokemon: PixelmonEntity, row: Row): Boolean {
        val styles = row.rideStyles
        if (styles != null) {
            val controller = pokemon.getRidingController() ?: return false
            // A row listing styles rejects a pokemon with no controller or no style name in the
            // list.
            if (controller.context?.style?.name?.let(styles::contains) != true) return false
        }
        row.flags["isTouchingWater"]?.let { if ((pokemon.isInWater == true) != it) return false }
        row.flags["isInWaterOrRain"]?.let { if ((pokemon.isInWaterOrRain == true) != it) return false }
        row.flags["isUnderWater"]?.let { if ((pokemon.isUnderWater == true) != it) return false }
        // Compares whether dayTime modulo 24000 falls in 12000..13000 inclusive.
        row.flags["isDusk"]?.let { if ((pokemon.level().dayTime % 24000L in 12000..13000) != it) return false }
        if (row.conditions.isEmpty()) return true
        // A fresh runtime is built on each call, with queries bound to this pokemon.
        val runtime = runtime(pokemon)
        return row.conditions.any {
            try {
                runtime.resolveBoolean(it)
            } catch (error: Exception) {
                false
            }
        }
    }

    /**
     * Riding-state queries return zero when riding data is unavailable. "riding_style" returns an
     * empty string in that case.
     */
    private fun runtime(pokemon: PixelmonEntity) = MoLangRuntime().also { built ->
        val query = built.environment.query
        query.addFunction("in_air") { ridingQuery(pokemon, "in_air") }
        query.addFunction("is_sprinting") { ridingQuery(pokemon, "sprinting") }
        query.addFunction("is_gliding") { ridingQuery(pokemon, "gliding") }
        query.addFunction("is_drifting") { ridingQuery(pokemon, "drifting") }
        query.addFunction("is_powered_drifting") { ridingQuery(pokemon, "powered_drifting") }
        // With no argument, returns the whole riding value. With a name, it calls that function on
        // the value, or returns zero if the function is absent.
        query.addFunction("get_riding_state") { params ->
            ridingQuery(pokemon, if (params.contains(0)) params.getString(0) else null)
        }
        query.addFunction("is_ridden") { DoubleValue(pokemon.hasControllingPassenger()) }
        query.addFunction("has_entity") { DoubleValue.ONE }
        query.addFunction("riding_style") {
            StringValue(pokemon.ifRidingAvailableSupply("") { behaviour, settings, state -> ridingStyleName(behaviour, settings, state) })
        }
        query.addFunction("horizontal_velocity") { DoubleValue(pokemon.deltaMovement.horizontalDistance()) }
        query.addFunction("vertical_velocity") { DoubleValue(pokemon.deltaMovement.y) }
        query.addFunction("is_on_ground") { DoubleValue(pokemon.onGround() == true) }
        // The first argument is the depth. The remaining arguments are block ids or "#"-prefixed
        // tags.
        query.addFunction("is_standing_on_blocks") { params ->
            val depth = params.getDouble(0).toInt()
            val ids = (1 until params.params.size).map { params.getString(it) }
            DoubleValue(standingOn(pokemon, ids, depth))
        }
    }

    /**
     * Checks the blocks from one below the entity down to depth below, skipping air and blocks
     * whose collision shape is not full. Depth 2 checks y-1 and y-2, and a depth of zero or less
     * returns false.
     */
    private fun standingOn(pokemon: PixelmonEntity, ids: List<String>, depth: Int): Boolean {
        val level = pokemon.level()
        for (below in 1..depth) {
            val pos = pokemon.blockPosition().below(below)
            val state = level.getBlockState(pos)
            if (state.isAir || !state.isCollisionShapeFullBlock(level, pos)) continue
            for (id in ids) {
                if (id.startsWith("#")) {
                    if (state.`is`(TagKey.create(Registries.BLOCK, ResourceLocation.parse(id.substring(1)))))
                        return true
                } else if (BuiltInRegistries.BLOCK.getKey(state.block) == ResourceLocation.parse(id)) return true
            }
        }
        return false
    }

    /**
     * Reads the spring value interpolated with ticks, scales some values, then clamps to [-1, 1].
     * A pitch of 45 gives 0.5 and a yaw_change of 70 gives -0.5. Unknown names give 0, which
     * clipPose skips.
     */
    private fun ridingValue(pokemon: PixelmonEntity, name: String, ticks: Int, pt: Float): Double {
        val riding = getRidingAnimationData(pokemon)
        val t = pt.toDouble()
        return when (name) {
            "velocity_x" -> riding.velocitySpring.getInterpolated(t, ticks).x
            "velocity_y" -> riding.velocitySpring.getInterpolated(t, ticks).y
            "velocity_z" -> riding.velocitySpring.getInterpolated(t, ticks).z
            "velocity_right" -> riding.localVelocitySpring.getInterpolated(t, ticks).x
            "velocity_up" -> riding.localVelocitySpring.getInterpolated(t, ticks).y
            "velocity_forward" -> riding.localVelocitySpring.getInterpolated(t, ticks).z
            "pitch_change" -> riding.rotDeltaSpring.getInterpolated(t, ticks).x / 140.0
            "yaw_change" -> riding.rotDeltaSpring.getInterpolated(t, ticks).y / -140.0
            "roll_change" -> riding.rotDeltaSpring.getInterpolated(t, ticks).z / -140.0
            "pitch" -> riding.rotSpring.getInterpolated(t, ticks).x / 90.0
            "roll" -> riding.rotSpring.getInterpolated(t, ticks).z / 180.0
            "yaw" -> riding.rotSpring.getInterpolated(t, ticks).y / 180.0
            "dive" -> riding.diveSpring.getInterpolated(t, ticks).y.coerceIn(0.0, 1.0)
            "input_up" -> riding.driverInputSpring.getInterpolated(t, ticks).y
            "input_forward" -> riding.driverInputSpring.getInterpolated(t, ticks).z
            "input_right" -> riding.driverInputSpring.getInterpolated(t, ticks).x
            "speed" -> riding.velocitySpring.getInterpolated(t, ticks).length()
            else -> 0.0
        }.coerceIn(-1.0, 1.0)
    }

    /**
     * Null when the entity has no species. The form is looked up from INDEX while the key is
     * built.
     */
    private fun key(entity: AbstractClientEntity): String? = entity.species?.name?.let { species ->
        ClipIndex.packKey({ INDEX[it]?.form }, species, entity.form?.name)
    }

    /**
     * Never empty, because a missing key, entry or row list falls back to DEFAULT_ROWS.
     */
    private fun rows(pokemon: PixelmonEntity) = key(pokemon)?.let { INDEX[it]?.rows }?.takeIf { it.isNotEmpty() } ?: DEFAULT_ROWS

    /**
     * Loads "riding/poses/<key>.ibc" lazily per key and caches it in PACKS.
     */
    private fun pack(entity: AbstractClientEntity) = key(entity)?.let {
        PACKS.computeIfAbsent(it) {
            PoseLayers.readPack(ResourceLocation.fromNamespaceAndPath("irochibattle", "riding/poses/$it.ibc"))
        }
    }

    /**
     * Reads index.json from the classpath, where "species" maps names to a form and a list of
     * poses. An exception is logged, and entries read before it are kept.
     */
    private fun load(): Map<String, Entry> {
        val out = HashMap<String, Entry>()
        try {
            val stream = RidePoses::class.java.getResourceAsStream("/assets/irochibattle/riding/poses/index.json")
                ?: return out
            InputStreamReader(stream, StandardCharsets.UTF_8).use { reader ->
                val species = JsonParser.parseReader(reader).asJsonObject.getAsJsonObject("species")
                for ((name, node) in species.entrySet()) {
                    val item = node.asJsonObject
                    out[name] = Entry(item["form"].asString, item.getAsJsonArray("poses").map { row(it.asJsonObject) })
                }
            }
        } catch (error: Exception) {
            IrochiBattle.LOGGER.error("탑승 자세 목록을 읽지 못했습니다", error)
        }
        return out
    }

    private fun row(json: JsonObject): Row {
        // Matches names to PoseType case-insensitively and drops unknown names.
        val types = json.getAsJsonArray("types").mapNotNull { raw -> PoseType.entries.firstOrNull { it.name.equals(raw.asString, ignoreCase = true) } }.toSet()
        val conditions = json.getAsJsonArray("conditions")?.map { asExpression(it.asString) } ?: emptyList()
        val rideStyles = json.getAsJsonArray("isRideStyle")?.map { it.asString }
        val flags = listOf("isTouchingWater", "isInWaterOrRain", "isUnderWater", "isDusk")
            .mapNotNull { name -> json.get(name)?.let { name to it.asBoolean } }.toMap()
        // Each token is a [query, ticks] pair, and a query that parses as a Wave becomes
        // procedural.
        val tokens = json.getAsJsonArray("tokens")?.map { raw ->
            val pair = raw.asJsonArray
            Token(pair[0].asString, pair[1].asInt, Wave.parse(pair[0].asString))
        } ?: emptyList()
        // Missing transformTicks defaults to 10 and missing mode to "ground".
        return Row(
            name = json["name"].asString, types = types,
            transformTicks = json["transformTicks"]?.asInt ?: 10,
            transformToTicks = json["transformToTicks"]?.asInt,
            conditions = conditions, rideStyles = rideStyles, flags = flags,
            clip = json["clip"]?.asString,
            mode = json["mode"]?.asString ?: "ground",
            tokens = tokens)
    }

    /**
     * Adds "(px)" when clips do not resolve against the last scene. A null row shows "pixelmon".
     */
    private fun describeLabel(entity: AbstractClientEntity, state: State, row: Row?)
        = row?.let { if (clips(entity, state.lastScene, it) != null) it.name else "${it.name}(px)" } ?: "pixelmon"

    private fun ridingQuery(pokemon: PixelmonEntity, name: String?): MoValue =
        pokemon.ifRidingAvailableSupply<MoValue>(DoubleValue.ZERO) { behaviour, settings, state ->
            val value = behaviour.asMoLangValue(settings, state, pokemon)
            if (name == null) value
            else value.functions[name]?.apply(MoParams.EMPTY) as? MoValue ?: DoubleValue.ZERO
        }

    private fun ridingStyleName(behaviour: RidingBehaviour<RidingBehaviourSettings, RidingBehaviourState>, settings: RidingBehaviourSettings, state: RidingBehaviourState)
        = behaviour.getRidingStyle(settings, state).name

    /**
     * Holds a species' form name and its rows in priority order.
     */
    private class Entry(val form: String, val rows: List<Row>)

    /**
     * A non-null wave replaces the riding value for this token.
     */
    private class Token(val query: String, val ticks: Int, val wave: Wave?)

    /**
     * Parsed from queries shaped "proc:<limb>:<kind>:<period>:<shift>:<amt>".
     */
    private class Wave(
        val limb: Boolean,
        val kind: String,
        val period: Double,
        val shift: Double,
        val amount: Boolean,
    ) {
        /**
         * The input is either the limb clock or the age clock in seconds, plus the shift. A kind
         * other than sin or cos gives a triangle wave in -1..1. With period 4, x=0 gives 0 and x=1
         * gives 1.
         */
        fun value(entity: AbstractClientEntity, state: State, age: Float, partialTick: Float): Double {
            val x = (if (limb)
                    state.limbClock.at(entity.walkAnimation.position(partialTick)).toDouble()
                else state.ageClock.at(age) / 20.0) + shift
            val shape = when (kind) {
                "sin" -> sin(2 * PI / period * x)
                "cos" -> cos(2 * PI / period * x)
                else -> 4.0 / period * abs(floorMod(x + 3.0 * period / 4.0, period) - period / 2.0) - 1.0
            }
            // With amt, the shape is scaled by walk speed capped at 1, so it fades when standing
            // still.
            return if (amount) shape * entity.walkAnimation.speed(partialTick).coerceAtMost(1f) else shape
        }

        companion object {
            /**
             * Needs exactly six parts starting with "proc" and a positive period. A shift that
             * does not parse becomes 0, for example in "proc:limb:sin:2:0:amt".
             */
            fun parse(query: String): Wave? {
                val p = query.split(':')
                if (p.size != 6 || p[0] != "proc") return null
                val period = p[3].toDoubleOrNull()?.takeIf { it > 0.0 } ?: return null
                return Wave(p[1] == "limb", p[2], period, p[4].toDoubleOrNull() ?: 0.0, p[5] == "amt")
            }
        }
    }

    /**
     * One selectable pose from the index, or a default row.
     */
    private class Row(
        val name: String,
        val types: Set<PoseType>,
        val transformTicks: Int,
        val transformToTicks: Int?,
        val conditions: List<Expression>,
        val rideStyles: List<String>?,
        val flags: Map<String, Boolean>,
        val clip: String?,
        val mode: String,
        val tokens: List<Token>,
    ) {
        /**
         * Uses the first type with a mapping, else "idle".
         */
        val pixelmon = types.firstNotNullOfOrNull(PIXELMON_ANIMATION::get) ?: "idle"
    }

    /**
     * Mutable: clipPose and respond change position and rotation in place.
     */
    class Bone(@JvmField val position: Vector3f, @JvmField val rotation: Quaternionf)

    // Keeps time continuous when its direction flips.
    private class Clock {
        var sign = 1f
        private var anchorIn = 0f
        private var anchorOut = 0f

        /**
         * Output is anchorOut plus sign times the input elapsed since the anchor.
         */
        fun at(input: Float)
            = anchorOut + sign * (input - anchorIn)

        /**
         * Re-anchors at the current output so the value does not jump when the sign changes.
         */
        fun turn(input: Float, newSign: Float) {
            anchorOut = at(input)
            anchorIn = input
            sign = newSign
        }
    }

    /**
     * Per-entity selection and transition state, shared by tick, pose and describe.
     */
    private class State {
        val ageClock = Clock()
        val limbClock = Clock()
        var current: Row? = null
        var transitioning = false
        var from: Row? = null
        var to: Row? = null
        /**
         * Age when the transition began, and its length in ticks.
         */
        var start = 0f
        var ticks = 0
        var lastScene: Scene? = null
        var lastWeight = 1f
    }
}
