/*
 * Degrees to radians for the float angles Minecraft keeps.
 */
package local.irochibattle.cobble.util.math.geometry

fun Float.toRadians(): Float = Math.toRadians(this.toDouble()).toFloat()

@JvmName("radiansOf")
fun toRadians(degrees: Float): Float = degrees.toRadians()
