/* Stand-in for Minecraft's LightLayer. */
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
