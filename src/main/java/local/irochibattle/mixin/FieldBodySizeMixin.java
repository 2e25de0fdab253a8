/*
 * Swaps the reported width and height of field bodies for the x and y extents of their current
 * bounding box, so callers see the box's size; other entities keep the vanilla values.
 */
package local.irochibattle.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import local.irochibattle.field.Field;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** 필드 본체는 폭·높이로 실제 충돌 상자(AABB)의 크기를 돌려준다. */
@Mixin(Entity.class)
public abstract class FieldBodySizeMixin {

    @ModifyReturnValue(method = "getBbWidth", at = @At("RETURN"))
    private float irochiBattle$bodyWidth(float width) {
        Entity entity = (Entity)(Object)this;
        // Width comes from the x extent alone, and the double extent is narrowed to float.
        return Field.body(entity) ? (float) entity.getBoundingBox().getXsize() : width;
    }

    @ModifyReturnValue(method = "getBbHeight", at = @At("RETURN"))
    private float irochiBattle$bodyHeight(float height) {
        Entity entity = (Entity)(Object)this;
        return Field.body(entity) ? (float) entity.getBoundingBox().getYsize() : height;
    }
}
