/* Stand-in for Minecraft's ProjectileDeflection: how a projectile is turned away when struck. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

@FunctionalInterface
public interface ProjectileDeflection {
    /** Sends the projectile the way the entity who struck it looks, at its speed. */
    ProjectileDeflection AIM_DEFLECT = (projectile, entity) -> {
        if (entity != null) {
            Vec3 look = entity.getLookAngle();
            projectile.setDeltaMovement(look.scale(projectile.getDeltaMovement().length()));
        }
    };

    void deflect(Projectile projectile, Entity entity);
}
