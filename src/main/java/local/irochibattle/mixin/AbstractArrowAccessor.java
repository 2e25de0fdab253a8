/*
 * Lets outside code run an arrow's own entity-hit handling and read whether the arrow is stuck in
 * the ground.
 */
package local.irochibattle.mixin;

import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractArrow.class)
public interface AbstractArrowAccessor {

    @Invoker("onHitEntity")
    void irochibattle$onHitEntity(EntityHitResult hit);

    @Accessor("inGround")
    boolean irochibattle$inGround();
}
