/* Stand-in for Minecraft's Shapes: how far a box may move along an axis before it meets one of the shapes (given in world units). */
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() {
    }

    /**
     * Each shape counts only as its bounding box, unlike Minecraft, which tests the shape's own
     * boxes; a move under 1.0E-7 comes back unchanged, where Minecraft gives 0.
     */
    public static double collide(Direction.Axis axis, AABB moving, Iterable<VoxelShape> shapes, double move) {
        for (VoxelShape shape : shapes) {
            if (shape.isEmpty() || Math.abs(move) < 1.0E-7) continue;
            AABB b = shape.bounds();
            boolean across = switch (axis) {
                case X -> overlap(moving.minY, moving.maxY, b.minY, b.maxY) && overlap(moving.minZ, moving.maxZ, b.minZ, b.maxZ);
                case Y -> overlap(moving.minX, moving.maxX, b.minX, b.maxX) && overlap(moving.minZ, moving.maxZ, b.minZ, b.maxZ);
                case Z -> overlap(moving.minX, moving.maxX, b.minX, b.maxX) && overlap(moving.minY, moving.maxY, b.minY, b.maxY);
            };
            if (!across) continue;
            double lo = switch (axis) { case X -> moving.minX; case Y -> moving.minY; case Z -> moving.minZ; };
            double hi = switch (axis) { case X -> moving.maxX; case Y -> moving.maxY; case Z -> moving.maxZ; };
            double shapeLo = switch (axis) { case X -> b.minX; case Y -> b.minY; case Z -> b.minZ; };
            double shapeHi = switch (axis) { case X -> b.maxX; case Y -> b.maxY; case Z -> b.maxZ; };
            if (move > 0 && shapeLo >= hi - 1.0E-7) move = Math.min(move, shapeLo - hi);
            else if (move < 0 && shapeHi <= lo + 1.0E-7) move = Math.max(move, shapeHi - lo);
        }
        return move;
    }

    private static boolean overlap(double lo, double hi, double otherLo, double otherHi) {
        return lo < otherHi - 1.0E-7 && hi > otherLo + 1.0E-7;
    }
}
