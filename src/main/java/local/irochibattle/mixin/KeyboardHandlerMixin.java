/*
 * Gives Free View the first look at raw key events, before any of Minecraft's keyboard handling.
 */
package local.irochibattle.mixin;

import local.irochibattle.client.FreeView;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {

    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$rawKey(long window, int key, int scanCode, int action, int modifiers, CallbackInfo info) {
        // Only events from the game's own window go to FreeView.onRawKey. A true result cancels
        // the event, so vanilla never sees that key action.
        if (window == Minecraft.getInstance().getWindow().getWindow() && FreeView.onRawKey(key, action)) info.cancel();
    }
}
