/*
 * Small shared helpers: ids in the Cobblemon namespace and the running server.
 */
package local.irochibattle.cobble.util

import local.irochibattle.cobble.Cobblemon

import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.neoforged.neoforge.server.ServerLifecycleHooks

fun cobblemonResource(path: String): ResourceLocation =
    ResourceLocation.fromNamespaceAndPath(Cobblemon.MODID, path)

/** The running server (integrated or dedicated), or null outside a world. */
fun server(): MinecraftServer? = ServerLifecycleHooks.getCurrentServer()
