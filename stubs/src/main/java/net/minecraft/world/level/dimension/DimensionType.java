/* Stand-in for Minecraft's DimensionType: the kind of a level; the host's one level is an overworld, open to the sky. */
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling) {
    public static final DimensionType OVERWORLD = new DimensionType(false);
}
