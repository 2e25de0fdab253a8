/* Stand-in for Minecraft's DismountHelper: whether a rider can step off onto a floor. */
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class DismountHelper {
    private DismountHelper() {
    }

    /** A floor height found in the block (not infinite, not a wall above a full block). */
    public static boolean isBlockFloorValid(double height) {
        return !Double.isInfinite(height) && height < 1.0;
    }

    /** The rider's box at the spot hits no block. */
    public static boolean canDismountTo(Level level, LivingEntity passenger, AABB box) {
        return level.noCollision(passenger, box);
    }
}
