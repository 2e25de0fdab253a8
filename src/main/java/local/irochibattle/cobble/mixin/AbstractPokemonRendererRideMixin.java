/*
 * Hooks the Pokémon renderer's rotation setup at its start. For a Pixelmon entity it hands the
 * pose stack to RideClientHelpers, so the mount's orientation is applied before the renderer's own
 * yaw turn.
 */
package local.irochibattle.cobble.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.AbstractPokemonRenderer;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.cobble.client.RideClientHelpers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remap = false on the mixin and on the injection, the target class and setupRotations are
 * matched by the names exactly as written.
 */
@Mixin(value = AbstractPokemonRenderer.class, remap = false)
public abstract class AbstractPokemonRendererRideMixin {
    /** A ridden Pokémon's roll and pitch, about its body centre, before the renderer turns it by its body yaw. */
    @Inject(method = "setupRotations", at = @At("HEAD"), remap = false)
    private void irochibattle$mountOrientation(AbstractClientEntity entity, PoseStack pose, float yBodyRot, float partialTick, CallbackInfo ci) {
        // Any other entity the renderer draws passes through unchanged. The pattern variable gives
        // the helper the Pixelmon type it takes.
        if (entity instanceof PixelmonEntity pixelmon) {
            RideClientHelpers.applyMountRenderOrientation(pixelmon, pose, yBodyRot, partialTick);
        }
    }
}
