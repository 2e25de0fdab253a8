package local.irochibattle.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.AnimationData;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import local.irochibattle.client.Gait;
import local.irochibattle.client.PoseLayers;
import local.irochibattle.cobble.client.RidePoses;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("AddedMixinMembersNamePattern")
@Mixin(value = AbstractClientEntity.class, remap = false)
public abstract class AbstractClientEntityMixin {

    @Shadow(remap = false)
    private AnimationData[] animationData;

    /**
     * Hands the freshly handled animation data to the pose layers.
     *
     * @param ci callback info
     */
    @Inject(method = "handleAnimation()V", at = @At("RETURN"), remap = false)
    private void irochiBattle$poseLayer(final CallbackInfo ci) {
        PoseLayers.afterHandleAnimation((AbstractClientEntity)(Object)this, this.animationData);
    }

    /**
     * Lets the gait adjust the movement threshold the animation check compares against.
     *
     * @param model model data
     * @param operation original threshold read
     * @return threshold
     */
    @WrapOperation(
            method = "checkAnimation()V",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/pixelmon/api/pokemon/species/palette/locator/ModelData;movementThreshold()F"),
            remap = false
    )
    private float irochiBattle$movingThreshold(final ModelData model, final Operation<Float> operation) {
        return Gait.threshold(operation.call(model));
    }

    /**
     * Swaps in the ride animation when one applies, otherwise keeps the wanted one.
     *
     * @param animation wanted animation
     * @return animation name
     */
    @ModifyArg(
            method = "checkAnimation()V",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/pixelmon/entities/pixelmon/AbstractClientEntity;setAnimation(Ljava/lang/String;)V"),
            remap = false
    )
    private String irochiBattle$rideAnimation(final String animation) {
        final var ride = RidePoses.animationName((AbstractClientEntity)(Object)this);
        return ride != null ? ride : animation;
    }
}
