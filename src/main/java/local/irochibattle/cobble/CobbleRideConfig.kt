/*
 * Holds riding and camera settings as mutable process-wide fields with fixed defaults; nothing
 * here loads or saves them.
 */
package local.irochibattle.cobble

object CobbleRideConfig {
    @JvmStatic var thirdPersonViewBobbing: Boolean = true
    @JvmStatic var invertRoll: Boolean = false
    @JvmStatic var invertPitch: Boolean = false
    @JvmStatic var invertYaw: Boolean = false
    @JvmStatic var xAxisSensitivity: Double = 1.0
    @JvmStatic var yAxisSensitivity: Double = 1.0
    @JvmStatic var swapXAndYAxes: Boolean = false
    @JvmStatic var rightingDelay: Double = -1.0
    @JvmStatic var disableRoll: Boolean = false
    @JvmStatic var displayControlSeconds: Int = 0
    @JvmStatic var infiniteRideStamina: Boolean = false
    @JvmStatic var rememberRidingCamera: Boolean = false
    @JvmStatic var enableInFlightDismounting: Boolean = true
}
