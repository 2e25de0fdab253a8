/*
 * Gives static access to Entity's getCollisionHorizontalEscapeVector; Mixin replaces the body, so
 * the AssertionError fires only if the invoker was never applied.
 */
package local.irochibattle.cobble.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Entity.class)
public interface EntityInvoker {
    @Invoker("getCollisionHorizontalEscapeVector")
    static Vec3 irochibattle$getCollisionHorizontalEscapeVector(double width, double length, float yaw) {
        throw new AssertionError();
    }
}
