/*
 * Gives FreeView first claim on Pixelmon's spectate key: when FreeView.onSpectateKey returns true,
 * Pixelmon's own spectate action is skipped entirely.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.client.keybindings.SpectateKey;

import local.irochibattle.client.FreeView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SpectateKey.class, remap = false)
public abstract class SpectateKeyMixin {

    @Inject(method = "spectate", at = @At("HEAD"), remap = false, cancellable = true)
    private static void irochiBattle$spectateKey(CallbackInfo info) {
        if (FreeView.onSpectateKey()) info.cancel();
    }
}
