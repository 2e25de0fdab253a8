/*
 * Intercepts Pixelmon's dialogue-advance packet on arrival and gives its action and next dialogue
 * list to NpcDialogueScreen first. When that screen reports it handled them, Pixelmon's own
 * handlePacket body is skipped; otherwise the packet runs as normal.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.dialogue.Dialogue;
import com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue.DialogueNextActionPacket;

import java.util.List;

import local.irochionline.dialogue.client.NpcDialogueScreen;

import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DialogueNextActionPacket.class, remap = false)
public abstract class PixelmonDialogueNextMixin {
    @Shadow private DialogueNextActionPacket.DialogueGuiAction action;

    @Shadow private List<Dialogue> newDialogues;

    @Inject(method = "handlePacket", at = @At("HEAD"), cancellable = true)
    private void irochi$npcDialogue(IPayloadContext context, CallbackInfo info) {
        // The shadowed fields are read at HEAD, before the original method body runs. A true
        // result means the custom screen consumed the action, and cancelling keeps Pixelmon from
        // acting on it as well.
        if (NpcDialogueScreen.pixelmonNext(this.action, this.newDialogues)) {
            info.cancel();
        }
    }
}
