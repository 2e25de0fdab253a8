/* Stand-in for Minecraft's ProjectileUtil: the nearest entity a segment passes through. */
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * Of the entities in the level but the shooter whose box meets the area and passes the filter, the one the
     * segment from..to enters nearest to from, within maxDistanceSqr; null when there is none.
     */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter,
            double maxDistanceSqr) {
        if (!(shooter.level() instanceof ClientLevel level)) {
            return null;
        }
        double best = maxDistanceSqr;
        EntityHitResult hit = null;
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == shooter || !entity.getBoundingBox().intersects(area) || !filter.test(entity)) {
                continue;
            }
            AABB box = entity.getBoundingBox().inflate(entity.getPickRadius());
            Optional<Vec3> at = box.contains(from.x, from.y, from.z) ? Optional.of(from) : box.clip(from, to);
            if (at.isPresent() && from.distanceToSqr(at.get()) < best) {
                best = from.distanceToSqr(at.get());
                hit = new EntityHitResult(entity, at.get());
            }
        }
        return hit;
    }

    /** A projectile's test: of the level's entities in the area that pass the filter, the one the segment from..to enters first; null when none. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        EntityHitResult hit = null;
        for (Entity entity : level.getEntities(projectile, area, filter)) {
            AABB box = entity.getBoundingBox();
            Optional<Vec3> at = box.contains(from.x, from.y, from.z) ? Optional.of(from) : box.clip(from, to);
            if (at.isPresent() && from.distanceToSqr(at.get()) < best) {
                best = from.distanceToSqr(at.get());
                hit = new EntityHitResult(entity, at.get());
            }
        }
        return hit;
    }
}
