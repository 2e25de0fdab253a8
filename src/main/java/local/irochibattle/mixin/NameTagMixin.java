/*
 * Swaps in ModelBox attachment points for Pixelmon entities on the client side, while every other
 * entity, and any copy on the server, keeps the original attachments.
 */
package local.irochibattle.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import local.irochibattle.client.ModelBox;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Entity.class)
public abstract class NameTagMixin {

    @ModifyReturnValue(method = "getAttachments", at = @At("RETURN"))
    private EntityAttachments irochibattle$drawnTop(EntityAttachments original) {
        // The null check covers an entity whose level is not yet set, where calling isClientSide
        // would throw a NullPointerException.
        return (Object) this instanceof AbstractClientEntity entity
                && entity.level() != null && entity.level().isClientSide()
                ? ModelBox.attachments(entity, original)
                : original;
    }
}
