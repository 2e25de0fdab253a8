/*
 * Held while riding to look around without steering the mount (left Alt by default).
 */
package local.irochibattle.cobble.client.keybind.keybinds

import com.mojang.blaze3d.platform.InputConstants

import net.minecraft.client.KeyMapping

import org.lwjgl.glfw.GLFW

object RidingFreelookBinding : KeyMapping(
    "key.irochibattle.riding_freelook", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, "key.categories.irochibattle",
)
