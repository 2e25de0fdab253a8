/*
 * Drops one action-bar message before Gui.setOverlayMessage runs. This happens only while
 * Pixelmon's client battle manager exists and its battle has not ended. The message dropped is the
 * translatable one keyed pixelmon.general.presstoreturntobattle. Every other message, and every
 * message outside a battle, is shown as usual.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;

import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 전투가 진행 중일 때 "전투로 돌아가기" 안내 메시지만 가린다. */
@Mixin(Gui.class)
public abstract class GuiOverlayMessageMixin {

    @Inject(method = "setOverlayMessage", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$hideReturnHint(Component message, boolean animate, CallbackInfo ci) {
        ClientBattleManager mgr = ClientProxy.battleManager;
        // No manager or an ended battle lets every message through.
        if (mgr == null || mgr.battleEnded) return;
        if (message == null) return;
        // Matching the translation key rather than text works in any client language; literal or
        // other translated messages are never hidden.
        if (message.getContents() instanceof TranslatableContents tc
                && "pixelmon.general.presstoreturntobattle".equals(tc.getKey())) ci.cancel();
    }
}
