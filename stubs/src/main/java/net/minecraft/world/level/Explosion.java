/* Stand-in for Minecraft's Explosion: a blast at a point, and the living entity that caused it, if any. */
package net.minecraft.world.level;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Vec3 center;
    private final LivingEntity cause;

    public Explosion(Vec3 center, LivingEntity cause) {
        this.center = center;
        this.cause = cause;
    }

    public Vec3 center() {
        return center;
    }

    public LivingEntity getIndirectSourceEntity() {
        return cause;
    }
}
