package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.toast.ExpandingTutorialToast;

import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pixelmon queues its key-control hints as {@code ExpandingTutorialToast}s;
 * drop them before they are added so they never show.
 */
@Mixin(ToastComponent.class)
public abstract class PixelmonTutorialToastMixin {
    @Inject(method = "addToast", at = @At("HEAD"), cancellable = true)
    private void pixelmonServer$hidePersistentKeyHints(Toast toast, CallbackInfo ci) {
        if (toast instanceof ExpandingTutorialToast) {
            ci.cancel();
        }
    }
}
