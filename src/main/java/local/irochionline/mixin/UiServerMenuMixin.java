/*
 * Tells UiSessionServer about each menu a ServerPlayer initializes, right after initMenu finishes.
 */
package local.irochionline.mixin;

import local.irochionline.screen.lifecycle.UiSessionServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class UiServerMenuMixin {

    @Inject(method = "initMenu", at = @At("RETURN"))
    private void ui$bind(final AbstractContainerMenu menu, final CallbackInfo callback) {
        // The double cast through Object is needed because the mixin class is not a ServerPlayer
        // at compile time, while at run time this is the player.
        UiSessionServer.bindMenu((ServerPlayer) (Object) this, menu);
    }
}
