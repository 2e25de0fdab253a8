/*
 * Declares the client riding options on one ModConfigSpec and registers it as a CLIENT config for
 * the "irochibattle" mod container. Each time that spec is loaded or reloaded, every value is
 * copied into CobbleRideConfig. Values are read only inside apply, so CobbleRideConfig gets none
 * of them before the first load event.
 */
package local.irochibattle.cobble.client

import kotlin.jvm.JvmStatic

import local.irochibattle.cobble.CobbleRideConfig

import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModList
import net.neoforged.fml.config.ModConfig
import net.neoforged.fml.event.config.ModConfigEvent
import net.neoforged.neoforge.common.ModConfigSpec

/**
 * 라이딩 클라이언트 설정.
 *
 * 타입: CLIENT (`irochibattle-riding-client.toml`).
 * 설정이 로드되거나 리로드되면 값을 `CobbleRideConfig`에 반영한다.
 */
object RideClientConfig {
    /**
     * Every option is defined on this builder before spec is built. Properties initialize top to
     * bottom, so spec must stay below all the definitions.
     */
    private val builder = ModConfigSpec.Builder()

    private val invertRoll = builder
        .comment("롤 반전 (코블몬 invertRoll)")
        .define("invertRoll", false)

    private val invertPitch = builder
        .comment("피치 반전 (코블몬 invertPitch)")
        .define("invertPitch", false)

    private val invertYaw = builder
        .comment("요 반전 (코블몬 invertYaw)")
        .define("invertYaw", false)

    /**
     * The accepted range is 0.0 to 10.0 with a default of 1.0, so the multiplier can turn
     * horizontal input off but never invert it.
     */
    private val xAxisSensitivity = builder
        .comment("좌우 마우스 감도 배율")
        .defineInRange("xAxisSensitivity", 1.0, 0.0, 10.0)

    private val yAxisSensitivity = builder
        .comment("상하 마우스 감도 배율")
        .defineInRange("yAxisSensitivity", 1.0, 0.0, 10.0)

    private val swapXAndYAxes = builder
        .comment("마우스 좌우 · 상하 바꾸기")
        .define("swapXAndYAxes", false)

    private val disableRoll = builder
        .comment("롤 끄기(멀미 방지: 롤 탈것에서 3인칭 고정 · 카메라 수평 유지)")
        .define("disableRoll", false)

    private val rememberRidingCamera = builder
        .comment("탑승 동작마다 마지막 시점 기억")
        .define("rememberRidingCamera", false)

    private val spec: ModConfigSpec = builder.build()

    @JvmStatic
    fun register(modBus: IEventBus) {
        // When no container has this id, ifPresent does nothing, the config is never registered
        // and apply never runs.
        ModList.get().getModContainerById("irochibattle").ifPresent { container ->
            container.registerConfig(ModConfig.Type.CLIENT, spec, "irochibattle-riding-client.toml")
        }
        // Load and reload events for other configs reach the same bus, so the spec is compared by
        // identity to filter them out.
        modBus.addListener(ModConfigEvent.Loading::class.java) { event ->
            if (event.config.spec === spec) apply()
        }
        modBus.addListener(ModConfigEvent.Reloading::class.java) { event ->
            if (event.config.spec === spec) apply()
        }
    }

    private fun apply() {
        CobbleRideConfig.invertRoll = invertRoll.get()
        CobbleRideConfig.invertPitch = invertPitch.get()
        CobbleRideConfig.invertYaw = invertYaw.get()
        CobbleRideConfig.xAxisSensitivity = xAxisSensitivity.get()
        CobbleRideConfig.yAxisSensitivity = yAxisSensitivity.get()
        CobbleRideConfig.swapXAndYAxes = swapXAndYAxes.get()
        CobbleRideConfig.disableRoll = disableRoll.get()
        CobbleRideConfig.rememberRidingCamera = rememberRidingCamera.get()
    }
}
