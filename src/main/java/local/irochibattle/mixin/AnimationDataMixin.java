package local.irochibattle.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.AnimationData;

import local.irochibattle.client.ModelWarmup;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops the render thread from animating a model that is not ready yet.
 */
@SuppressWarnings("AddedMixinMembersNamePattern")
@Mixin(value = AnimationData.class, remap = false)
public abstract class AnimationDataMixin {

    @Shadow(remap = false)
    private Matrix4f[][] boneTransforms;

    /**
     * On the render thread, skips the animation while the model is not ready, leaving an empty transform
     * array in place of a missing one.
     *
     * @param model model data
     * @param animation name
     * @param keyFrameDuration duration
     * @param speedFactor factor
     * @param frameOffset offset
     * @param ci callback info
     */
    @Inject(method = "handleAnimation(Lcom/pixelmonmod/pixelmon/api/pokemon/species/palette/locator/ModelData;Ljava/lang/String;IFF)V", at = @At("HEAD"), remap = false, cancellable = true)
    private void irochiBattle$waitForModel(final ModelData model, final String animation, final int keyFrameDuration, final float speedFactor, final float frameOffset, final CallbackInfo ci) {
        if (RenderSystem.isOnRenderThread() && !ModelWarmup.ready(model)) {
            if (this.boneTransforms == null) {
                this.boneTransforms = new Matrix4f[0][];
            }
            ci.cancel();
        }
    }
}
