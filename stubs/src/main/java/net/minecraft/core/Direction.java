/* Stand-in for Minecraft's Direction: the six faces, in their 3D data value order. */
package net.minecraft.core;

public enum Direction {
    DOWN,
    UP,
    NORTH,
    SOUTH,
    WEST,
    EAST;

    public static Direction from3DDataValue(int value) {
        return values()[Math.abs(value % 6)];
    }
}
