/*
 * One rider animation: its file (without `.animation.json`) and its name in that file.
 */
package local.irochibattle.cobble.api.riding

data class RidingAnimation(val fileName: String, val animationName: String)
