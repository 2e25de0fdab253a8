/*
 * Client-side riding glue. Three methods forward rider orientation, driver input and look rotation
 * to the server as packets built by RideNetFactory. The others, apart from rideFovMult, act only
 * on PixelmonEntity mounts that RideHooks.handled accepts. passengerPick casts a block ray from
 * the rider's seat, applyMountRenderOrientation multiplies the mount's ride rotation into the
 * render pose, and handleSendKey decides whether the dismount key sends a DismountPokemonPacket.
 * No method keeps state of its own; each reads the mount's delegate, controller or config when it
 * is called.
 */
package local.irochibattle.cobble.client

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import kotlin.jvm.JvmStatic

import local.irochibattle.cobble.CobbleRideConfig
import local.irochibattle.cobble.CobblemonNetwork
import local.irochibattle.cobble.OrientationControllable
import local.irochibattle.cobble.api.riding.RidingStyle
import local.irochibattle.cobble.entity.pokemon.getDelegate
import local.irochibattle.cobble.entity.pokemon.getRideProp
import local.irochibattle.cobble.entity.pokemon.getRidingController
import local.irochibattle.cobble.entity.pokemon.rideFovMult as mountRideFovMult
import local.irochibattle.cobble.net.messages.server.riding.DismountPokemonPacket
import local.irochibattle.cobble.ride.RideHooks
import local.irochibattle.cobble.ride.RideLocators
import local.irochibattle.cobble.ride.RideNetFactory

import net.minecraft.client.Minecraft
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Vector3f

/** Small client-side riding helpers. */
object RideClientHelpers {
    @JvmStatic
    fun sendOrientation(vehicleId: Int, orientation: Matrix3f?) {
        CobblemonNetwork.sendToServer(RideNetFactory.serverOrientation(vehicleId, orientation))
    }

    @JvmStatic
    fun sendDriverInputToServer(input: Vector3f) {
        CobblemonNetwork.sendToServer(RideNetFactory.serverDriverInput(input))
    }

    @JvmStatic
    fun sendRiderRotation(x: Float, y: Float, eye: Vec3) {
        CobblemonNetwork.sendToServer(RideNetFactory.serverRiderRotation(x, y, eye))
    }

    @JvmStatic
    fun rideFovMult(mount: PixelmonEntity): Float = mount.mountRideFovMult()

    /** The seat-matrix pass-through shot - a raw view ray from the seat's eye point. */
    @JvmStatic
    fun passengerPick(entity: LivingEntity, hitDistance: Double, partialTicks: Float, hitFluids: Boolean): HitResult? {
        // Returns null off the client, when the entity is not riding a PixelmonEntity, or when the
        // mount is not handled.
        if (!entity.level().isClientSide) return null
        val pokemon = entity.vehicle as? PixelmonEntity ?: return null
        if (!RideHooks.handled(pokemon)) return null
        // Looks up the locator state for this passenger's seat and returns null when the delegate
        // has no entry for it.
        val seatWrapper = getDelegate(pokemon).locatorStates[getDelegate(pokemon).getSeatLocator(entity)] ?: return null
        // Only the translation of the seat matrix is used, as an offset from the mount's position;
        // for example, a seat at (0, 1.5, 0.2) on a mount at (10, 64, 5) gives an eye point of
        // (10, 65.5, 5.2).
        val seatOffset = Vec3(seatWrapper.matrix.getTranslation(Vector3f()))
        val eyePoint = seatOffset.add(pokemon.position())
        val ray = entity.getViewVector(partialTicks)
        // The end point lies hitDistance along the view vector, so with a distance of 5 the ray is
        // 5 blocks long.
        val to = eyePoint.add(ray.x * hitDistance, ray.y * hitDistance, ray.z * hitDistance)
        // Tests only block outlines, and includes every fluid only when hitFluids is set.
        return entity.level().clip(
            ClipContext(eyePoint, to, ClipContext.Block.OUTLINE, if (hitFluids) ClipContext.Fluid.ANY else ClipContext.Fluid.NONE, entity),
        )
    }

    /**
     * Applies the mount's ride rotation about its body centre to the pose, followed by the
     * body yaw, when it has passengers, is handled, and is oriented or tilted.
     */
    @JvmStatic
    fun applyMountRenderOrientation(entity: PixelmonEntity, poseMatrix: PoseStack, yBodyRot: Float, partialTicks: Float) {
        // Does nothing for mounts with no passengers or mounts that are not handled.
        if (entity.passengers.isEmpty() || !RideHooks.handled(entity)) return
        val orientation = (entity as OrientationControllable).orientationController
        val renderRoll = RideLocators.renderTilt(entity, partialTicks)
        // The pose is left alone when the controller is inactive and both tilt components are
        // zero.
        if (orientation.active || renderRoll.x != 0f || renderRoll.y != 0f) {
            // The delegate's render rotation runs only for an active controller, not for tilt
            // alone.
            if (orientation.active) getDelegate(entity).applyRenderRotation(partialTicks)
            val pose = poseMatrix.last().pose()
            val bodyCenter = Vector3f(0f, entity.bbHeight / 2, 0f)
            // Translating to the centre, rotating and translating back pivots the ride rotation at
            // half the bounding-box height; a mount with bbHeight 2 pivots at y = 1. The body yaw
            // plus 180 degrees is applied last.
            val rideOrientation = Matrix4f().translate(bodyCenter)
                .rotate(RideLocators.cobblemonRotation(entity, partialTicks))
                .translate(bodyCenter.negate(Vector3f()))
                .rotate(Axis.YP.rotationDegrees(yBodyRot + 180.0f))
            // Multiplies into the current top pose in place, so the rest of this pose-stack
            // entry's rendering is transformed.
            pose.mul(rideOrientation)
        }
    }

    /**
     * Dismount key handler: returns true when the key was consumed for a handled mount.
     * A non-controlling passenger always dismounts; the driver of an air ride that also has
     * a land ride only dismounts when in-flight dismounting is enabled.
     */
    @JvmStatic
    fun handleSendKey(): Boolean {
        val minecraft = Minecraft.getInstance()
        val player = minecraft.player ?: return false
        // The key is not consumed while a screen is open or the player is a spectator.
        if (minecraft.screen != null || player.isSpectator) return false
        val pokemon = player.vehicle as? PixelmonEntity ?: return false
        if (!RideHooks.handled(pokemon)) return false
        // A passenger who is not the controller dismounts unconditionally.
        if (player != pokemon.controllingPassenger) {
            DismountPokemonPacket().sendToServer()
            return true
        }
        // The driver dismounts when in-flight dismounting is enabled, or when the ride is not in
        // AIR style with a LAND behaviour. With the config off and an AIR ride that has LAND, no
        // packet is sent, yet the method still returns true.
        if (CobbleRideConfig.enableInFlightDismounting ||
            !(pokemon.getRidingController()?.context?.style == RidingStyle.AIR &&
                pokemon.getRideProp().behaviours?.get(RidingStyle.LAND) != null)
        ) {
            DismountPokemonPacket().sendToServer()
        }
        return true
    }
}
