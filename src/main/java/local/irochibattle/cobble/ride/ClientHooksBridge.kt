package local.irochibattle.cobble.ride

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Hooks installed from the client side. Callers go through this bridge, which falls back to
 * neutral results while no hook is installed.
 */
object ClientHooksBridge {
    /** Returns the (position offset, rotation offset) to seat a rider on a bone. */
    @JvmField var boneSeatImpl: ((PixelmonEntity, String, Vector3f) -> Pair<Vector3f, Quaternionf>?)? = null

    /** Model scale-up factor; 1 when unset. */
    @JvmField var modelScaleUpImpl: (() -> Float)? = null

    /** Rest offset of a bone. */
    @JvmField var boneRestImpl: ((PixelmonEntity, String) -> Vector3f?)? = null

    fun boneSeat(entity: PixelmonEntity, bone: String, local: Vector3f): Pair<Vector3f, Quaternionf>? =
        boneSeatImpl?.invoke(entity, bone, local)

    fun modelScaleUp(): Float = modelScaleUpImpl?.invoke() ?: 1f

    fun boneRest(entity: PixelmonEntity, bone: String): Vector3f? = boneRestImpl?.invoke(entity, bone)
}
