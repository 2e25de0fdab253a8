/*
 * Hooks Pixelmon's SMD renderer at two points. renderModelData is skipped entirely until
 * ModelWarmup reports the model ready. After renderScene finishes, PixelmonOutline.draw is called
 * with the same context, scene, matrices, material filter and texture lookup.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Material;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.smd.SMDEntityRenderer;

import java.util.function.Function;
import java.util.function.Predicate;

import local.irochibattle.client.ModelWarmup;
import local.irochibattle.client.PixelmonOutline;

import net.minecraft.client.renderer.texture.AbstractTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SMDEntityRenderer.class, remap = false)
public abstract class SMDEntityRendererMixin {

    @Inject(method = "renderModelData", remap = false, cancellable = true, at = @At("HEAD"))
    private void irochiBattle$waitForModel(RenderContext renderContext, ModelData modelData, CallbackInfo info) {
        // Cancelling draws nothing for this model on this call. The check repeats on every call,
        // so the model appears on the first call after ready returns true.
        if (!ModelWarmup.ready(modelData)) info.cancel();
    }

    @Inject(method = "renderScene", remap = false, at = @At("TAIL"))
    private void irochiBattle$outline(RenderContext context, Scene scene, Matrix4f world, Matrix4f projection,
            Predicate<Material> enabledMaterials, Function<Material, AbstractTexture> texture, CallbackInfo info) {
        // TAIL places this call before renderScene's final return, so any earlier return inside
        // renderScene skips the outline.
        PixelmonOutline.draw(context, scene, world, projection, enabledMaterials, texture);
    }
}
