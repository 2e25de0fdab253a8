/*
 * Builds resource ids in the irochibattle namespace, prefixing every path with ride/.
 */
package local.irochibattle.cobble

import net.minecraft.resources.ResourceLocation

fun rideNetResource(path: String): ResourceLocation =
    ResourceLocation.fromNamespaceAndPath("irochibattle", "ride/$path")
