/*
 * Gives NpcDialogueScreen.adopt a first look at every screen the client is told to open, before
 * Minecraft switches to it.
 */
package local.irochionline.mixin;

import local.irochionline.dialogue.client.NpcDialogueScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class PixelmonDialogueOpenMixin {
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void irochi$npcDialogue(Screen next, CallbackInfo info) {
        // A true result cancels the switch, so the requested screen is never set.
        if (NpcDialogueScreen.adopt(next)) {
            info.cancel();
        }
    }
}
