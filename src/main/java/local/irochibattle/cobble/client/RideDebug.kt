/*
 * Builds a one-line debug snapshot of the local player's mount. It returns a fixed string when
 * there is no player or the player is not riding a PixelmonEntity. Otherwise it reads whether
 * RideHooks handles the mount, the riding controller's context, the orientation controller, the
 * main camera's roll, ride data and the pose description from RidePoses. It appends everything as
 * space-separated key=value pairs.
 */
package local.irochibattle.cobble.client

import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import kotlin.jvm.JvmStatic

import local.irochibattle.cobble.OrientationControllable
import local.irochibattle.cobble.entity.pokemon.getCurrentPoseType
import local.irochibattle.cobble.entity.pokemon.getRideData
import local.irochibattle.cobble.entity.pokemon.getRidingController
import local.irochibattle.cobble.ride.RideHooks

import net.minecraft.client.Minecraft

import org.joml.Vector3f

/** Debug probe: the local player's current riding state as one line. */
object RideDebug {
    @JvmStatic
    fun state(): String {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return "no player"
        val pokemon = player.vehicle as? PixelmonEntity ?: return "not riding"
        val handled = RideHooks.handled(pokemon)
        // The context may be null, and then behaviour, style, stamina and velocity print as
        // "null".
        val ctx = pokemon.getRidingController()?.context
        val orientationUpd = (pokemon as OrientationControllable).orientationController
        // Roll of the main camera's current rotation.
        val camera = mc.gameRenderer.mainCamera
        // The z component of the YXZ Euler angles is the roll in radians, which is converted to
        // degrees when it is appended.
        val camZ = camera.rotation().getEulerAnglesYXZ(Vector3f()).z
        return buildString {
            append("handled=").append(handled)
            append(" behaviour=").append(ctx?.behaviour)
            append(" style=").append(ctx?.style)
            // Stamina is formatted to three decimals, so 0.5 becomes "0.500".
            append(" stamina=").append(ctx?.state?.stamina?.get()?.let { "%.3f".format(it) })
            append(" rideVel=").append(ctx?.state?.rideVelocity?.get()?.let { "%.3f,%.3f,%.3f".format(it.x, it.y, it.z) })
            append(" pose=").append(pokemon.getCurrentPoseType())
            append(" orient.active=").append(orientationUpd.active)
            // Yaw, pitch and roll are appended only when the controller holds an orientation
            // matrix.
            if (orientationUpd.orientation != null) {
                append(" yaw=%.1f pitch=%.1f roll=%.1f".format(orientationUpd.yaw, orientationUpd.pitch, orientationUpd.roll))
            }
            append(" cam.rollDeg=%.1f".format(Math.toDegrees(camZ.toDouble())))
            append(" seats=").append(pokemon.getRideData().properties.seats.size)
            append(" passengers=").append(pokemon.passengers.size)
            append(" rideStamina=").append(pokemon.getRideData().rideStamina)
            append(" onGround=").append(pokemon.onGround())
            append(" rp=").append(RidePoses.describe(pokemon as AbstractClientEntity))
        }
    }
}
