package local.irochionline.mixin;

import java.util.List;

import local.irochionline.client.ChatExpLines;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 경험치 반복 라인을 합치게 한다 ({@link ChatExpLines}).
 *
 * <p>새 메시지가 직전 메시지와 합쳐지면 직전 메시지와 그 접힌 줄들을 지우고, 합친 메시지를 대신 넣는다.
 */
@Mixin(ChatComponent.class)
public abstract class ChatExpMergeMixin {

    @Shadow
    @Final
    private List<GuiMessage> allMessages;

    @Shadow
    @Final
    private List<GuiMessage.Line> trimmedMessages;

    @Shadow
    private int chatScrollbarPos;

    @ModifyVariable(method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/GuiMessageTag;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private Component irochi$mergeExp(Component message) {
        Component merged = ChatExpLines.merge(message, this.allMessages.isEmpty() ? null : this.allMessages.get(0));
        if (merged == null) {
            return message;
        }
        // 직전 메시지와, 그 메시지의 화면 줄들(맨 앞 줄부터 다음 메시지의 끝 줄 전까지)을 뺀다.
        this.allMessages.remove(0);
        int removed = 0;
        if (!this.trimmedMessages.isEmpty()) {
            this.trimmedMessages.remove(0);
            removed++;
            while (!this.trimmedMessages.isEmpty() && !this.trimmedMessages.get(0).endOfEntry()) {
                this.trimmedMessages.remove(0);
                removed++;
            }
        }
        if (this.chatScrollbarPos > 0) {
            // 스크롤해 둔 위치를 지운 줄 수만큼 당긴다.
            this.chatScrollbarPos = Math.max(0, this.chatScrollbarPos - removed);
        }
        return merged;
    }

    @Inject(method = "clearMessages", at = @At("HEAD"))
    private void irochi$expCleared(boolean clearSentMessages, CallbackInfo ci) {
        ChatExpLines.cleared();
    }
}
