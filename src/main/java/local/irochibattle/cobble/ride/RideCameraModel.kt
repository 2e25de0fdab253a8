package local.irochibattle.cobble.ride

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity
import net.minecraft.world.phys.Vec3

/**
 * Camera offsets read for a ridden entity through [RideLocators]:
 *
 *  - [firstPersonCameraOffset] holds the first-person camera offsets.
 *  - [thirdPersonCameraOffset] holds the third-person camera offsets.
 */
class RideCameraModel(
    val firstPersonCameraOffset: Map<String, Vec3>,
    val thirdPersonCameraOffset: Map<String, Vec3>,
) {
    companion object {
        fun of(entity: PixelmonEntity): RideCameraModel = RideCameraModel(
            firstPersonCameraOffset = RideLocators.cameraOffsets(entity, firstPerson = true),
            thirdPersonCameraOffset = RideLocators.cameraOffsets(entity, firstPerson = false),
        )
    }
}
