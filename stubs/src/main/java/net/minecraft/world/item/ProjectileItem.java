/* Stand-in for Minecraft's ProjectileItem: an item thrown or shot as a projectile. */
package net.minecraft.world.item;

public interface ProjectileItem {
}
