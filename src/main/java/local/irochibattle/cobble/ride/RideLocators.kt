package local.irochibattle.cobble.ride

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.type.FlyingModelPredicate
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity
import local.irochibattle.IrochiBattle
import local.irochibattle.cobble.OrientationControllable
import local.irochibattle.cobble.entity.pokemon.getRideProp
import local.irochibattle.cobble.entity.pokemon.ifRidingAvailableSupply
import local.irochibattle.cobble.util.math.geometry.toRadians
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.server.packs.resources.SimplePreparableReloadListener
import net.minecraft.util.Mth
import net.minecraft.util.profiling.ProfilerFiller
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3
import net.neoforged.fml.ModList
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f
import java.io.Reader
import java.nio.file.Files
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap

/**
 * 포켓몬 폼별 탑승 좌석·카메라 위치 정의.
 *
 * 데이터는 `assets/irochibattle/riding/locators/<key>.json`. 클라는 [ClientLoader] 의 리로드 결과를,
 * 서버는 모드 jar 를 직접 읽는다. [RideRegistry.keysFor] 의 키 순서대로 찾는다.
 *
 * 좌석 지점은 세 단계로 정한다.
 * 1) **뼈 앵커**: `bone` 과 `local` 이 있으면 클라에서 그 뼈 기준 지점을 구한다 ([ClientHooksBridge.boneSeat]).
 * 2) **rest 지점**: `entity` 가 있으면 그 위치, 클라에서 `bone` 이 있으면 뼈 rest + `offset`,
 *    아니면 `offset` 만 ([restPoint]).
 * 3) 좌석 정의가 없으면 고정 대역([fallbackSeat]).
 */
object RideLocators {

    val ID: ResourceLocation = ResourceLocation.fromNamespaceAndPath("irochibattle", "riding_locators")
    private const val DIR = "riding/locators"

    // 클라: 리로드 결과를 캐시로 들고 있는다.
    // 서버는 이걸 안 채우고 아래 jarData 로 바로 읽는다.
    @Volatile
    private var clientData: Map<String, LocatorData> = emptyMap()

    // 서버: 처음 조회할 때 jar 에서 읽어 캐시. computeIfAbsent 라 동시 read 레이스 없음.
    // Optional 로 "읽어봤는데 없음" 도 캐시해 매번 jar 를 다시 열지 않게 한다.
    private val jarData = ConcurrentHashMap<String, Optional<LocatorData>>()

    // ─── 좌석 정의 ───

    /**
     * 좌석 지점 정의.
     *
     *  * [bone] : 좌석을 붙일 뼈 이름.
     *  * [offset]: 뼈 rest 위치(뼈가 없으면 원점)에 더하는 오프셋. 없으면 0.
     *  * [entity]: 엔티티 기준 좌석 절대 위치 — 있으면 rest 지점 계산에서 [offset] 보다 우선.
     *  * [local]   : 뼈 기준 지점. [bone] 과 함께 있어야 뼈 앵커로 쓴다(클라 전용).
     *  * [rotation]: 좌석 기준 회전. 뼈 앵커 회전에 이 회전의 역을 곱해 보정한다.
     */
    class SeatDef(
        val bone: String?,
        val offset: Vector3f,
        val entity: Vector3f?,
        val local: Vector3f? = null,
        val rotation: Quaternionf? = null
    )

    // 좌석 + 카메라 위치.
    // flyingLocators : 비행형태 좌석 표(없으면 null). [seatDefs] 가 비행 모델을 표시하는 동안 이쪽을 쓴다.
    // firstPersonCameraOffset / thirdPersonCameraOffset : 1인칭/3인칭 카메라 위치.
    // JSON 에 없으면 빈 맵.
    class LocatorData(
        val locators: Map<String, SeatDef>,
        val firstPersonCameraOffset: Map<String, Vec3>,
        val thirdPersonCameraOffset: Map<String, Vec3>,
        val flyingLocators: Map<String, SeatDef>? = null
    )

    /** [get] 의 서버 경로: 모드 jar 에서 직접 읽는다. 없거나 읽기에 실패하면 null. */
    private fun readFromJar(key: String): LocatorData? {
        return try {
            val mod = ModList.get().getModFileById("irochibattle")?.file ?: return null
            val path = mod.findResource("assets", "irochibattle", "riding", "locators", "$key.json")
            if (!Files.exists(path)) null
            else Files.newBufferedReader(path).use { parse(it) }
        } catch (e: Exception) {
            IrochiBattle.LOGGER.error("좌석 위치 {} 를 읽지 못했습니다", key, e)
            null
        }
    }

    fun parse(reader: Reader): LocatorData {
        val json = JsonParser.parseReader(reader).asJsonObject
        // `flying` 블록 = 비행 자세 전용 좌석 표 (비행 모델일 때 쓴다).
        val flying = json.get("flying")?.takeIf { it.isJsonObject }?.asJsonObject
            ?.getAsJsonObject("locators")?.let { seats(it) }
        return LocatorData(
            seats(json.getAsJsonObject("locators")),
            vectors(json, "firstPersonCameraOffset"),
            vectors(json, "thirdPersonCameraOffset"),
            flying,
        )
    }

    /** `{ "seat_1": { bone, offset, entity, rotation, local }, ... }` → [SeatDef] 맵. */
    private fun seats(locators: JsonObject?): Map<String, SeatDef> {
        val out = HashMap<String, SeatDef>()
        locators?.entrySet()?.forEach { (name, el) ->
            val o = el.asJsonObject
            out[name] = SeatDef(
                bone = o.get("bone")?.takeIf { !it.isJsonNull }?.asString
                    ?.takeIf { it.isNotBlank() && it != "null" },
                offset = vector(o, "offset") ?: Vector3f(),
                entity = vector(o, "entity"),
                local = vector(o, "local"),
                rotation = o.get("rotation")?.takeIf { it.isJsonArray }?.asJsonArray?.let {
                    Quaternionf(it[0].asFloat, it[1].asFloat, it[2].asFloat, it[3].asFloat)
                },
            )
        }
        return out
    }

    private fun vector(o: JsonObject, key: String): Vector3f? {
        val a = o.get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: return null
        return Vector3f(a[0].asFloat, a[1].asFloat, a[2].asFloat)
    }

    /** `<key>` 아래 `{ "<name>": [x,y,z], ... }` 을 Vec3 맵으로. 없는 키면 빈 맵. */
    private fun vectors(json: JsonObject, key: String): Map<String, Vec3> {
        val out = HashMap<String, Vec3>()
        json.getAsJsonObject(key)?.entrySet()?.forEach { (name, el) ->
            if (el.isJsonArray) {
                val a = el.asJsonArray
                out[name] = Vec3(a[0].asDouble, a[1].asDouble, a[2].asDouble)
            }
        }
        return out
    }

    // ─── 수신 ───

    /**
     * 엔티티에 대한 좌석 정의. 클라는 리로드 캐시만, 서버는 jar 에서 읽은 캐시만 쓴다.
     * 폼이 없거나 어느 키에도 정의가 없으면 null.
     */
    fun get(entity: PixelmonEntity): LocatorData? {
        val form = entity.form ?: return null
        val keys = RideRegistry.keysFor(form)
        if (entity.level().isClientSide) {
            // 캐시(리로드)만, jar 읽기 없음.
            return keys.firstNotNullOfOrNull { clientData[it] }
        }
        // 서버: 캐시 먼저, 없으면 jar 한 번 읽고 (없음도) 캐시.
        return keys.firstNotNullOfOrNull { key ->
            jarData.computeIfAbsent(key) { k -> Optional.ofNullable(readFromJar(k)) }.orElse(null)
        }
    }

    /** 결합된 모델 스케일. */
    fun scale(entity: PixelmonEntity): Float =
        entity.scaleFactor * entity.pixelmonScale * if (entity.level().isClientSide) {
            // 클라에서는 모델 렌더 배율을 함께 곱한다.
            ClientHooksBridge.modelScaleUp()
        } else 1f

    /** 이 좌석의 locator 이름. 좌석 정의에 locator 가 없으면 `seat_<번호>`. */
    fun locatorName(entity: PixelmonEntity, seatIndex: Int): String {
        val ridingProp = entity.getRideProp()
        val locName = ridingProp.seats.getOrNull(seatIndex)?.locator
        return locName ?: "seat_${seatIndex + 1}"
    }

    /**
     * 클라 리로드 리스너. 결과는 클라의 [get] 이 쓴다.
     */
    object ClientLoader : SimplePreparableReloadListener<Map<String, LocatorData>>() {
        override fun prepare(manager: ResourceManager, profiler: ProfilerFiller): Map<String, LocatorData> {
            val out = HashMap<String, LocatorData>()
            manager.listResources(DIR) { it.path.endsWith(".json") }.forEach { (id, resource) ->
                if (id.namespace != "irochibattle") return@forEach // 다른 네임스페이스의 같은 경로 리소스는 무시
                try {
                    resource.openAsReader().use { reader ->
                        val key = id.path.substringAfterLast('/').removeSuffix(".json")
                        out[key] = parse(reader)
                    }
                } catch (e: Exception) {
                    IrochiBattle.LOGGER.error("좌석 위치 {} 를 읽지 못했습니다", id, e)
                }
            }
            return out
        }

        override fun apply(prepared: Map<String, LocatorData>, manager: ResourceManager, profiler: ProfilerFiller) {
            clientData = prepared
        }
    }

    // ─── 렌더 ───

    /**
     * 좌석 정의로 위치를 구하지 못할 때의 대역 지점(모델 로컬).
     * 폼의 standing 탑승 오프셋이 있으면 그 위에, 없으면 키 바로 위에 두고,
     * 좌석 번호마다 -Z 쪽으로 0.6 씩 민다.
     */
    private fun fallbackSeat(entity: PixelmonEntity, seatIndex: Int): Vector3f {
        val dims = entity.form?.movement?.ridingOffsets?.standing
        val modelScale = (entity.scaleFactor * entity.pixelmonScale).coerceAtLeast(0.01f)
        val height = entity.bbHeight / modelScale
        val base = if (dims != null) {
            // 탑승 오프셋 + 등 높이. bbHeight 를 모델 스케일로 나눠 본래 로컬 크기로 환원.
            Vector3f(dims.x, dims.y + height / 2f + 0.6f, dims.z)
        } else {
            // 오프셋 데이터가 없으면 키 바로 위.
            Vector3f(0f, height + 0.3f, 0f)
        }
        return base.apply { sub(0f, 0f, 0.6f * seatIndex) } // 좌석끼리 겹치지 않게
    }

    /**
     * 좌석의 엔티티 기준 변환 행렬(위치 + 회전).
     * 좌석 지점을 모델 스케일로 키운 뒤 몸통 회전을 엔티티 중심(bbHeight/2) 기준으로 적용한다.
     */
    fun seatMatrix(entity: PixelmonEntity, seatIndex: Int, partialTicks: Float): Matrix4f {
        val seatName = locatorName(entity, seatIndex)
        val seatDefs = seatDefs(entity)
        val seatDef = seatDefs?.get(seatName)
        // 뼈 앵커 좌석은 클라에서만 구한다. 못 구하면 rest 지점, 그다음 대역으로 간다.
        val boneSeat = if (seatDef?.bone != null && seatDef.local != null && entity.level().isClientSide) {
            ClientHooksBridge.boneSeat(entity, seatDef.bone, seatDef.local)
        } else null
        val point = boneSeat?.first
            ?: restPoint(entity, seatDef)
            ?: fallbackSeat(entity, seatIndex)

        val seatRot = boneTurn(seatDef, boneSeat)

        point.mul(scale(entity))
        val bodyRot = RideLocators.cobblemonRotation(entity, partialTicks)
        val rotate = Quaternionf(bodyRot).rotateY(Math.PI.toFloat())
        val pivot = Vector3f(0f, entity.bbHeight / 2f, 0f)
        val pos = rotate.transform(point.sub(pivot)).add(pivot)
        val rot = Quaternionf(bodyRot).rotateY(Math.PI.toFloat()).let {
            if (seatRot != null) it.mul(seatRot) else it
        }.rotateY(Math.PI.toFloat())
        return Matrix4f().translation(pos).rotate(rot)
    }

    /** 뼈 앵커 회전에 좌석 정의 회전의 역을 곱한 보정 회전. 둘 중 하나라도 없으면 null. */
    private fun boneTurn(seatDef: SeatDef?, boneSeat: Pair<Vector3f, Quaternionf>?): Quaternionf? {
        return if (boneSeat != null && seatDef?.rotation != null) {
            Quaternionf(boneSeat.second).mul(Quaternionf(seatDef.rotation).conjugate())
        } else null
    }

    /** 이 엔티티가 쓸 좌석 표 — 비행 모델을 표시 중이고 비행 좌석 표가 있으면 그 표, 아니면 지상 [LocatorData.locators]. */
    fun seatDefs(entity: PixelmonEntity): Map<String, SeatDef>? {
        val data = get(entity) ?: return null
        val map = data.flyingLocators ?: return data.locators
        return if (showsFlyingModel(entity)) map else data.locators
    }

    /**
     * 이 엔티티가 **비행형태 모델을 표시 중**인가.
     * 현재 모델 슬롯의 locator 판정이 [FlyingModelPredicate] 이면 true.
     */
    fun showsFlyingModel(entity: PixelmonEntity): Boolean {
        val slot = entity.palette ?: return false
        val flyingSlot = slot.modelLocators ?: return false
        val idx = entity.modelSlot
        if (idx !in flyingSlot.indices) return false
        return flyingSlot[idx]?.predicate is FlyingModelPredicate
    }

    /**
     * 좌석의 rest 지점(엔티티 로컬): [SeatDef.entity] 가 있으면 그것,
     * 클라에서 뼈가 있으면 뼈 rest + [SeatDef.offset], 아니면 [SeatDef.offset]. 정의가 없으면 null.
     */
    private fun restPoint(entity: PixelmonEntity, seatDef: SeatDef?): Vector3f? {
        if (seatDef == null) return null
        seatDef.entity?.let { return Vector3f(it) } // 절대 오버라이드: 뼈 안 쓰고 고정 좌석 위치
        if (seatDef.bone != null && entity.level().isClientSide) {
            val base = ClientHooksBridge.boneRest(entity, seatDef.bone)
                ?: return Vector3f(seatDef.offset) // 뼈 rest 를 못 구하면 offset 만
            return base.add(seatDef.offset) // 뼈 rest + offset
        }
        return Vector3f(seatDef.offset) // 서버이거나 뼈가 없으면 offset 만
    }

    /**
     * 엔티티의 코블몬 회전. 방향 컨트롤러가 활성이면 그 렌더 방향,
     * 아니면 몸통 yaw 에 렌더 기울기를 더한다.
     */
    fun cobblemonRotation(entity: PixelmonEntity, partialTicks: Float): Quaternionf {
        val movement = entity as OrientationControllable
        val ctrl = movement.orientationController
        return if (ctrl.isActive && ctrl.orientation != null) {
            ctrl.getRenderOrientation(partialTicks)
        } else {
            val yaw = Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot)
            val bodyRot = Quaternionf().rotateY((180f - yaw).toRadians())
            val tilt = renderTilt(entity, partialTicks)
            if (tilt.x != 0f) bodyRot.rotateX(tilt.x.toRadians())
            if (tilt.y != 0f) bodyRot.rotateZ(tilt.y.toRadians())
            bodyRot
        }
    }

    /**
     * 렌더 시점의 기울기. 탑승자가 없으면 0, 있으면 탑승 동작이 주는 기울기.
     */
    fun renderTilt(entity: PixelmonEntity, partialTicks: Float): Vec2 {
        if (entity.passengers.isEmpty()) return Vec2.ZERO
        return entity.ifRidingAvailableSupply(Vec2.ZERO) { behaviour, settings, state ->
            behaviour.renderTilt(settings, state, entity, partialTicks)
        }
    }

    /**
     * 카메라 오프셋을 엔티티 크기 배율로 환산해 반환한다.
     *
     * x, z 를 뒤집고(Y 축 180°) 모델 스케일을 곱한다. 좌석 정의가 없으면 빈 맵.
     *
     * @param entity 카메라 오프셋을 조회할 Pixelmon 엔티티
     * @param firstPerson `true`이면 1인칭 오프셋, `false`이면 3인칭 오프셋을 사용한다.
     */
    fun cameraOffsets(entity: PixelmonEntity, firstPerson: Boolean): Map<String, Vec3> {
        val data = get(entity) ?: return emptyMap()
        val s = scale(entity).toDouble()
        val raw = if (firstPerson) data.firstPersonCameraOffset else data.thirdPersonCameraOffset
        return raw.mapValues { (_, v) -> Vec3(-v.x * s, v.y * s, -v.z * s) }
    }
}
