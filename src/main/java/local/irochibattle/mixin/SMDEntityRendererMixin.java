package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.smd.SMDEntityRenderer;

import local.irochibattle.client.ModelWarmup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SMDEntityRenderer.class, remap = false)
public abstract class SMDEntityRendererMixin {

    @Inject(method = "renderModelData", remap = false, cancellable = true, at = @At("HEAD"))
    private void irochiBattle$waitForModel(RenderContext renderContext, ModelData modelData, CallbackInfo info) {
        if (!ModelWarmup.ready(modelData)) info.cancel();
    }
}
