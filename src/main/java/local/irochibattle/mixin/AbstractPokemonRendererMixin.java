package local.irochibattle.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.AbstractPokemonRenderer;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import java.util.List;

import local.irochibattle.client.Linger;
import local.irochibattle.client.ModelBox;
import local.irochibattle.client.ModelWarmup;
import local.irochibattle.client.PoseLayers;
import local.irochibattle.client.Visuals;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Render mixins for Pokémon renderers.
 */
@Mixin(value = AbstractPokemonRenderer.class, remap = false)
public abstract class AbstractPokemonRendererMixin {

    /**
     * Prepares the pose layers, applies the visual transforms and model lift, then renders. Skipped entirely
     * while the entity is hidden by a linger or its model is not ready yet.
     *
     * @param entity entity being rendered
     * @param f entity yaw
     * @param g partial tick
     * @param stack pose stack
     * @param buffer render type buffer
     * @param i packed light
     * @param original original render
     */
    @WrapMethod(method = "render(Lcom/pixelmonmod/pixelmon/entities/pixelmon/AbstractClientEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", remap = false)
    private void irochiBattle$smoothPose(final AbstractClientEntity entity, final float f, final float g,
            final PoseStack stack, final MultiBufferSource buffer, final int i, final Operation<Void> original) {
        if (Linger.hides(entity) || !ModelWarmup.ready(entity)) {
            return;
        }
        PoseLayers.beforeRender(entity, g);
        stack.pushPose();
        Visuals.apply(entity, g, stack);
        final var lift = ModelBox.lift(entity);
        if (lift != 0F) {
            stack.translate(0, -lift, 0);
        }
        original.call(entity, f, g, stack, buffer, i);
        stack.popPose();
    }

    /**
     * Shrinks the shadow radius along with the entity's visual size while it is below full size.
     *
     * @param entity entity being rendered
     * @param f entity yaw
     * @param g partial tick
     * @param stack pose stack
     * @param buffer render type buffer
     * @param i packed light
     * @param info callback info
     */
    @Inject(method = "render(Lcom/pixelmonmod/pixelmon/entities/pixelmon/AbstractClientEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("RETURN"), remap = false)
    private void irochiBattle$shadowSize(final AbstractClientEntity entity, final float f, final float g,
            final PoseStack stack, final MultiBufferSource buffer, final int i, final CallbackInfo info) {
        final var scale = Visuals.size(entity, g);
        final var renderer = (EntityRendererAccessor)this;
        // The renderer is shared and keeps its radius, so the shrink starts from the radius it first had.
        if (irochiBattle$shadowBase < 0) {
            irochiBattle$shadowBase = renderer.irochiBattle$shadowRadius();
        }
        renderer.irochiBattle$shadowRadius(irochiBattle$shadowBase * Math.min(1, scale));
    }

    @Unique
    private float irochiBattle$shadowBase = -1;

    /**
     * Drops the flag lines from the label.
     *
     * @param pokemon pokemon
     * @return no flags
     */
    @Redirect(
            method = "renderLabel",
            remap = false,
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/pixelmon/api/pokemon/Pokemon;getFlags()Ljava/util/List;")
    )
    private List<String> irochiBattle$noFlagLines(final Pokemon pokemon) {
        return List.of();
    }
}
