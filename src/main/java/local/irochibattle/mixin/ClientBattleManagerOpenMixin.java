/*
 * Lets Free View block Pixelmon's client battle manager from opening its battle screen.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;

import local.irochibattle.client.FreeView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps Pixelmon's battle screen from opening while Free View refuses it. */
@Mixin(value = ClientBattleManager.class, remap = false)
public abstract class ClientBattleManagerOpenMixin {

    @Inject(method = "openBattleScreen", at = @At("HEAD"), remap = false, cancellable = true)
    private void irochiBattle$refuse(final CallbackInfo info) {
        // Cancelling at HEAD skips the whole openBattleScreen call whenever FreeView refuses.
        if (FreeView.refusesBattleScreen()) info.cancel();
    }
}
