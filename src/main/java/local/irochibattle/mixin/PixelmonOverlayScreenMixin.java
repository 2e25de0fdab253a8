/*
 * Hides the Pixelmon overlay while FreeView shows its battle HUD or while TowerView reports the
 * player inside.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.client.gui.PixelmonOverlayScreen;

import local.irochibattle.client.FreeView;
import local.irochibattle.client.TowerView;

import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PixelmonOverlayScreen.class, remap = false)
public abstract class PixelmonOverlayScreenMixin {

    @Inject(method = "onRenderGameOverlay", at = @At("HEAD"), remap = false, cancellable = true)
    private void irochiBattle$hideInBattle(RenderGuiEvent.Pre event, CallbackInfo info) {
        // Cancelling at HEAD skips the whole overlay for this render event. Both conditions are
        // checked again on every event, so the overlay returns as soon as neither holds.
        if (FreeView.showsBattleHud() || TowerView.inside()) info.cancel();
    }
}
