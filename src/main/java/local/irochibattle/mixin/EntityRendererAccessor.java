/*
 * Exposes EntityRenderer's private shadowRadius as a getter and a setter that share one name and
 * differ only by parameter.
 */
package local.irochibattle.mixin;

import net.minecraft.client.renderer.entity.EntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** EntityRenderer 의 그림자 반경 접근자. */
@Mixin(EntityRenderer.class)
public interface EntityRendererAccessor {

    @Accessor("shadowRadius")
    float irochiBattle$shadowRadius();

    @Accessor("shadowRadius")
    void irochiBattle$shadowRadius(float radius);
}
