/*
 * Wraps ProjectileUtil.getEntityHitResult. On the client, the vanilla search runs with field
 * enemies filtered out of its predicate. FieldView.ray then receives the caller's own filter
 * together with that non-enemy result. Server calls go through unchanged.
 */
package local.irochibattle.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.function.Predicate;

import local.irochibattle.client.FieldView;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;

/** 클라이언트의 엔티티 ray 판정에서 적은 기본 판정에서 빼고, 그 결과를 FieldView.ray 에 넘겨 적 판정과 합친다. */
@Mixin(ProjectileUtil.class)
public abstract class EnemyRayMixin {

    @WrapMethod(method = "getEntityHitResult(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/Vec3;"
            + "Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/AABB;"
            + "Ljava/util/function/Predicate;D)Lnet/minecraft/world/phys/EntityHitResult;")
    private static EntityHitResult irochibattle$enemyParts(Entity shooter, Vec3 from, Vec3 to,
            AABB cover, Predicate<Entity> picks, double maxDistance,
            Operation<EntityHitResult> original) {
        // Decided by the shooter's level, so only the client's picking changes; the server still
        // hit-tests field enemies the vanilla way.
        if (!shooter.level().isClientSide()) return original.call(shooter, from, to, cover, picks, maxDistance);
        // Keeps the caller's filter but rejects anything FieldView.enemy accepts, so the vanilla
        // box search can only return a non-enemy entity or null.
        Predicate<Entity> miss = entity -> !FieldView.enemy(entity) && picks.test(entity);
        // Unlike the search above, ray is handed picks, not miss, and no AABB, so its own enemy
        // test starts from the caller's filter.
        return FieldView.ray(shooter, from, to, picks, maxDistance,
                original.call(shooter, from, to, cover, miss, maxDistance));
    }
}
