/*
 * Takes over Pixelmon's NPC message interaction on the server and shows the NPC's messages to the
 * player as one dialogue popup titled with the speaker's name. It reads the player and NPC from
 * the stored context and picks the speaker name by falling back from custom name to title to a
 * fixed Korean label. It then joins the messages with line breaks and sends the dialogue before
 * cancelling the original handler.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.context.ContextKeys;
import com.pixelmonmod.pixelmon.api.context.StoredContext;
import com.pixelmonmod.pixelmon.api.dialogue.DialogueFactory;
import com.pixelmonmod.pixelmon.api.npc.interaction.result.type.MessagePlayerInteractionResult;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MessagePlayerInteractionResult.class, remap = false)
public abstract class PixelmonNpcMessagePopupMixin {
    @Shadow
    @Final
    protected List<Component> messages;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private void pixelmonServer$showNamedDialogue(StoredContext context, CallbackInfo ci) {
        ServerPlayer player = context.getNullableContext(ContextKeys.PLAYER);
        NPC npc = context.getNullableContext(ContextKeys.NPC);
        // Without a player, an NPC or at least one message, nothing is cancelled and the original
        // handler runs unchanged.
        if (player == null || npc == null || this.messages.isEmpty()) {
            return;
        }

        Component speakerName = npc.getCustomName();
        if (speakerName == null || speakerName.getString().isBlank()) {
            speakerName = npc.getTitle();
        }
        // Checked again because the title used as the fallback may itself be null or blank.
        if (speakerName == null || speakerName.getString().isBlank()) {
            speakerName = Component.literal("주민");
        }

        MutableComponent description = Component.empty();
        for (int i = 0; i < this.messages.size(); i++) {
            if (i > 0) {
                description.append(Component.literal("\n"));
            }
            // Each message goes through context.replace before it is appended. A break goes only
            // between entries, so three messages give one text with two line breaks.
            description.append(context.replace(this.messages.get(i)));
        }

        DialogueFactory.builder()
            .title(speakerName.copy())
            .description(description)
            .closeOnEscape()
            .hideInput()
            .sendTo(player);
        ci.cancel();
    }
}
