/* Stand-in for Minecraft's Fluid: a kind of fluid (water, lava). */
package net.minecraft.world.level.material;

public class Fluid {
}
