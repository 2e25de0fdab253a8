/*
 * Hooks Minecraft.setScreen so the UI client code hears about every screen change before it takes
 * effect.
 */
package local.irochionline.mixin;

import local.irochionline.screen.lifecycle.client.UiClient;
import local.irochionline.screen.lifecycle.client.UiPreviewClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class UiClientCloseMixin {

    @Inject(method = "setScreen", at = @At("HEAD"))
    private void ui$close(Screen screen, CallbackInfo callback) {
        // UiPreviewClient.leaving receives every new screen, including null.
        UiPreviewClient.leaving(screen);
        // A null screen means the current screen is closing with nothing replacing it, so only
        // that case reports a local close to UiClient.
        if (screen == null) {
            UiClient.closedLocally();
        }
    }
}
