/*
 * Cancels PokemonOverlay.onAllRegistered while no client level exists and reports that through
 * PixelTweaksDeferredOverlayInit.defer. When a level exists, it reports completed and lets the
 * original method run.
 */
package local.irochionline.mixin;

import local.irochionline.PixelTweaksDeferredOverlayInit;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Defers PixelTweaks PokemonOverlay initialisation until a world is loaded.
@Pseudo
@Mixin(targets = "com.strangeone101.pixeltweaks.client.overlay.PokemonOverlay", remap = false)
public abstract class PixelTweaksPokemonOverlayMixin {
    @Inject(
            method = "onAllRegistered",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void irochiOnline$waitForWorld(CallbackInfo callback) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            PixelTweaksDeferredOverlayInit.defer();
            // Cancelling at HEAD skips the whole original initialisation for this call.
            callback.cancel();
        } else {
            // This branch does not cancel, so the original method runs right after completed is
            // reported.
            PixelTweaksDeferredOverlayInit.completed();
        }
    }
}
