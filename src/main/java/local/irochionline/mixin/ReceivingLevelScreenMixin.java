/*
 * Ties the warp shutter transition to the vanilla level-loading screen. Constructing a
 * ReceivingLevelScreen starts the shutter's loading phase, and closing that screen finishes it, so
 * WarpShutterTransition hears when loading begins and ends.
 */
package local.irochionline.mixin;

import java.util.function.BooleanSupplier;

import local.irochionline.client.WarpShutterTransition;

import net.minecraft.client.gui.screens.ReceivingLevelScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ReceivingLevelScreen.class)
public abstract class ReceivingLevelScreenMixin {
    /**
     * TAIL runs after the constructor body has completed, once the screen is fully set up.
     */
    @Inject(
        method = "<init>",
        at = @At("TAIL")
    )
    private void irochiOnline$beginShutter(
        BooleanSupplier leaveReason,
        ReceivingLevelScreen.Reason reason,
        CallbackInfo ci
    ) {
        WarpShutterTransition.beginLoading();
    }

    @Inject(method = "onClose", at = @At("HEAD"))
    private void irochiOnline$openShutter(CallbackInfo ci) {
        WarpShutterTransition.finishLoading();
    }
}
