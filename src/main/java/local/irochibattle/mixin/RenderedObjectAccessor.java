/*
 * Exposes a setter for RenderedObject's vaoId field. @Mutable removes the field's final modifier,
 * so the id can be written after the object is constructed.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.render.RenderedObject;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RenderedObject.class, remap = false)
public interface RenderedObjectAccessor {

    @Mutable
    @Accessor(value = "vaoId", remap = false)
    void irochiBattle$vaoId(int id);
}
