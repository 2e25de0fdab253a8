/* Stand-in for Minecraft's FogType: the fluid (or powder snow) the camera is in. */
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE
}
