/*
 * Reads LivingEntity's jumping field through a Mixin-generated getter that can be called from
 * outside the class.
 */
package local.irochibattle.cobble.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingEntityAccessor {
    @Accessor("jumping")
    boolean irochibattle$isJumping();
}
