/*
 * Rotates vectors about the vertical axis between world axes and a frame turned by a yaw in
 * degrees; y is left unchanged.
 */
package local.irochibattle.cobble.api.riding.behaviour.types

import local.irochibattle.cobble.util.math.geometry.toRadians

import net.minecraft.util.Mth
import net.minecraft.world.phys.Vec3

internal fun toLocal(world: Vec3, yRot: Float): Vec3 {
    val sinYRot = Mth.sin(yRot.toRadians())
    val cosYRot = Mth.cos(yRot.toRadians())

    return Vec3(
        world.x * cosYRot + world.z * sinYRot,
        world.y,
        world.z * cosYRot - world.x * sinYRot
    )
}

/**
 * This is the inverse of toLocal: at yaw 90 (sin 1, cos 0), local (0,0,-1) becomes world (1,0,0).
 */
internal fun toWorld(local: Vec3, yRot: Float): Vec3 {
    val sinYRot = Mth.sin(yRot.toRadians())
    val cosYRot = Mth.cos(yRot.toRadians())

    return Vec3(
        local.x * cosYRot - local.z * sinYRot,
        local.y,
        local.z * cosYRot + local.x * sinYRot
    )
}
