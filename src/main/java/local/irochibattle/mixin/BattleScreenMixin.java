/*
 * Two hooks on Pixelmon's battle screen for Free View. Each screen reaches FreeView once its
 * constructor finishes, and each key press goes to FreeView before the screen handles it.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.client.gui.battles.BattleScreen;

import local.irochibattle.client.FreeView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hands Pixelmon's battle screen to Free View as it is created, and the roam key before the screen's own keys. */
@Mixin(value = BattleScreen.class, remap = false)
public abstract class BattleScreenMixin {

    /**
     * Injecting at RETURN means the screen is fully constructed before FreeView gets it.
     */
    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void irochiBattle$created(final CallbackInfo info) {
        FreeView.onBattleScreenCreated((BattleScreen) (Object) this);
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), remap = false, cancellable = true)
    private void irochiBattle$roamKey(final int keyCode, final int scanCode, final int modifiers,
            final CallbackInfoReturnable<Boolean> returnable) {
        // Setting a return value cancels keyPressed and reports the key as handled, so the screen
        // never sees that key.
        if (FreeView.toggleBeforeMenuKeys(keyCode)) returnable.setReturnValue(true);
    }
}
