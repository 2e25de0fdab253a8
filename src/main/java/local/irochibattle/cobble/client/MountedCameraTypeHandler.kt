/*
 * Switches the camera when the local player mounts or leaves a ride: the view from before is put
 * back on dismount, and with rememberRidingCamera the ride's last view comes back on mount.
 */
package local.irochibattle.cobble.client

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity

import local.irochibattle.cobble.CobbleRideConfig

import net.minecraft.client.CameraType
import net.minecraft.client.Minecraft
import net.minecraft.world.entity.Entity

object MountedCameraTypeHandler {
    private var beforeMount: CameraType? = null
    private var riding: CameraType? = null

    private fun local(passenger: Entity) = passenger === Minecraft.getInstance().player

    fun handleMount(passenger: Entity, entity: PixelmonEntity) {
        if (!local(passenger)) return
        val options = Minecraft.getInstance().options
        beforeMount = options.cameraType
        if (CobbleRideConfig.rememberRidingCamera) riding?.let { options.cameraType = it }
    }

    fun handleDismount(passenger: Entity, entity: PixelmonEntity) {
        if (!local(passenger)) return
        val options = Minecraft.getInstance().options
        riding = options.cameraType
        beforeMount?.let { options.cameraType = it }
        beforeMount = null
    }
}
