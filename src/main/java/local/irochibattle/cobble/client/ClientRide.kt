/*
 * Wires the client side of riding into NeoForge. On the mod bus it registers the ride locator
 * reload listener, the freelook key and the client config. On the game bus it subtracts the
 * mount's render tilt from the camera roll, scales the field of view by the ride's and makes the
 * driver's movement input his driver input. It also plugs three functions into ClientHooksBridge,
 * so callers can ask for a bone's rest position, a bone's posed position and rotation, and the
 * model scale factor. Both bone functions build their matrices through context, which reads the
 * entity's first model, its warmed-up scene and that scene's first mesh.
 */
package local.irochibattle.cobble.client

import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import kotlin.jvm.JvmStatic

import local.irochibattle.client.ModelWarmup
import local.irochibattle.cobble.client.keybind.keybinds.RidingFreelookBinding
import local.irochibattle.cobble.duck.PlayerDuck
import local.irochibattle.cobble.ride.ClientHooksBridge
import local.irochibattle.cobble.ride.RideLocators
import local.irochibattle.cobble.ride.RideMixinHelpers

import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent
import net.neoforged.neoforge.client.event.ViewportEvent
import net.neoforged.neoforge.common.NeoForge

import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f

object ClientRide {
    @JvmStatic
    fun register(modBus: IEventBus) {
        modBus.addListener(RegisterClientReloadListenersEvent::class.java) { event ->
            event.registerReloadListener(RideLocators.ClientLoader)
        }
        modBus.addListener(RegisterKeyMappingsEvent::class.java) { event ->
            event.register(RidingFreelookBinding)
        }
        RideClientConfig.register(modBus)

        val bus: IEventBus = NeoForge.EVENT_BUS
        // Camera angle events are posted on the game bus every frame, so this listener goes there
        // and not on the mod bus.
        bus.addListener(ViewportEvent.ComputeCameraAngles::class.java) { event -> tiltCamera(event) }
        bus.addListener(ViewportEvent.ComputeFov::class.java) { event -> rideFov(event) }
        bus.addListener(MovementInputUpdateEvent::class.java) { event -> driverInput(event) }

        // 브릿지에 클라이언트 전용 본 계산 구현을 연결한다
        ClientHooksBridge.boneSeatImpl = ::boneSeat
        ClientHooksBridge.boneRestImpl = ::boneRest
        // Pixelmon 그래픽 설정에서 모델 확대가 켜져 있으면 1.3배
        ClientHooksBridge.modelScaleUpImpl = {
            if (PixelmonConfigProxy.getGraphics().isScaleModelsUp) 1.3f else 1.0f
        }
    }

    /**
     * 처리 대상 라이딩 마운트에 탑승 중이면 렌더 기울기의 y 값만큼 카메라 roll을 보정한다.
     */
    private fun tiltCamera(event: ViewportEvent.ComputeCameraAngles) {
        // The roll is left alone when the camera entity rides nothing, rides something other than
        // a PixelmonEntity, or rides a mount RideMixinHelpers does not handle.
        val vehicle = event.camera.entity?.vehicle as? PixelmonEntity ?: return
        if (!RideMixinHelpers.isHandledMount(vehicle)) return
        // The y component of the tilt is used as roll; a tilt y of 10 turns a computed roll of 0
        // into -10.
        val roll = RideLocators.renderTilt(vehicle, event.partialTick.toFloat()).y
        if (roll != 0f) event.roll -= roll
    }

    /** Scales the field of view by the ride's multiplier while riding a handled mount. */
    private fun rideFov(event: ViewportEvent.ComputeFov) {
        val vehicle = event.camera.entity?.vehicle as? PixelmonEntity ?: return
        if (!RideMixinHelpers.isHandledMount(vehicle)) return
        event.fov *= RideClientHelpers.rideFovMult(vehicle)
    }

    /**
     * The movement input of the player steering a handled mount (x right, y up on the jump key,
     * z forward) is his driver input; the server gets it whenever it changes.
     */
    private fun driverInput(event: MovementInputUpdateEvent) {
        val player = event.entity
        val vehicle = player.vehicle as? PixelmonEntity ?: return
        if (!RideMixinHelpers.isHandledMount(vehicle) || vehicle.controllingPassenger != player) return
        val input = event.input
        val driverInput = Vector3f(-input.leftImpulse, if (input.jumping) 1f else 0f, input.forwardImpulse)
        val driver = player as PlayerDuck
        driver.driverInput = driverInput
        if (driverInput != driver.lastSentDriverInput) {
            driver.lastSentDriverInput = driverInput
            RideClientHelpers.sendDriverInputToServer(driverInput)
        }
    }

    /**
     * k holds the model's own offset, rotation and scale, root holds the scene root transform,
     * skin holds the posed bone transform (null when not requested), and offset holds the bone's
     * offset matrix.
     */
    private class BoneContext(
        val k: Matrix4f,
        val root: Matrix4f,
        val skin: Matrix4f?,
        val offset: Matrix4f
    )

    /**
     * Returns null at the first missing piece: no models, no warmed-up scene, no meshes, a bone
     * name not found in mesh 0, or, when withSkin is set, no transform for that bone index.
     */
    private fun context(entity: PixelmonEntity, boneName: String, withSkin: Boolean): BoneContext? {
        val models = entity.model
        if (models.isNullOrEmpty()) return null
        val model = models[0]
        val scene = ModelWarmup.scene(model) ?: return null
        if (scene.meshes().isEmpty()) return null
        val mesh = scene.meshes()[0]
        val bone = mesh.findBoneWithNodeName(boneName)
        if (bone < 0) return null

        // withSkin일 때만 현재 포즈의 본 변환 행렬을 구한다
        val skin = if (withSkin) {
            val boneTransforms = entity.boneTransforms(
                RenderContext.builder()
                    .entity(entity)
                    .modelIndex(0)
                    .build(),
                0
            ) ?: return null
            // The bone index comes from the mesh, so it is checked against the size of the pose
            // array and for a null entry.
            if (bone >= boneTransforms.size || boneTransforms[bone] == null) return null
            boneTransforms[bone]
        } else {
            null
        }

        val rotations = model.rotateAngle()
        /**
         * JOML applies these calls to a point from last to first: model scale, then X, Z and Y
         * rotation, then offsets, then division by 16, so an offset of 16 units becomes one block.
         */
        val k = Matrix4f()
            .scale(1.0f / 16.0f)
            .translate(model.offsets())
            .rotateY(rotations.y)
            .rotateZ(rotations.z)
            .rotateX(rotations.x)
            .scale(model.scale())
        /**
         * Copies are taken because mul and invert change their receiver in place, which would
         * otherwise alter the scene's own matrices.
         */
        val root = Matrix4f(scene.rootNode().transformation())
        val offset = Matrix4f(mesh.bones()[bone].offset())
        return BoneContext(k, root, skin, offset)
    }

    /** 스킨 행렬 없이 본의 기본 위치를 구한다. */
    private fun boneRest(entity: PixelmonEntity, boneName: String): Vector3f? {
        val ctx = context(entity, boneName, false) ?: return null
        // With no pose in between, this maps the origin through the inverse of the bone offset,
        // the root and k, giving the bone's unposed position in block units.
        return Matrix4f(ctx.k)
            .mul(ctx.root)
            .mul(Matrix4f(ctx.offset).invert())
            .transformPosition(Vector3f())
    }

    private fun boneSeat(entity: PixelmonEntity, boneName: String, local: Vector3f): Pair<Vector3f, Quaternionf>? {
        val ctx = context(entity, boneName, true) ?: return null
        val skin = ctx.skin ?: return null
        // The skin matrix sits between root and the inverse offset, so the pose is applied to the
        // point after it leaves bone space; matrix order matters here.
        val m = Matrix4f(ctx.k).mul(ctx.root).mul(skin).mul(Matrix4f(ctx.offset).invert())
        // local is copied because transformPosition writes its result into the vector it is given.
        val position = m.transformPosition(Vector3f(local))
        // k carries a scale, so the rotation is taken unnormalized and then normalized into a unit
        // quaternion.
        val rotation = m.getUnnormalizedRotation(Quaternionf()).normalize()
        return position to rotation
    }
}
