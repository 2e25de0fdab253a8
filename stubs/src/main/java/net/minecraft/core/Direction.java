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

    /** The horizontal faces by their 2D data value: south, west, north, east. */
    public static Direction from2DDataValue(int value) {
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[Math.abs(value % 4)];
    }

    /** The horizontal face a yaw looks toward. */
    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public int get3DDataValue() {
        return ordinal();
    }

    /** -1 for up and down. */
    public int get2DDataValue() {
        return switch (this) {
            case SOUTH -> 0;
            case WEST -> 1;
            case NORTH -> 2;
            case EAST -> 3;
            default -> -1;
        };
    }

    public int getStepX() {
        return this == EAST ? 1 : this == WEST ? -1 : 0;
    }

    public int getStepY() {
        return this == UP ? 1 : this == DOWN ? -1 : 0;
    }

    public int getStepZ() {
        return this == SOUTH ? 1 : this == NORTH ? -1 : 0;
    }

    public Axis getAxis() {
        return getStepX() != 0 ? Axis.X : getStepY() != 0 ? Axis.Y : Axis.Z;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    /** The horizontal face a quarter turn counter-clockwise (seen from above); up and down have none. */
    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get counter-clockwise facing of " + this);
        };
    }

    public enum Axis {
        X, Y, Z;

        public boolean isVertical() {
            return this == Y;
        }
    }
}
