package local.irochionline.mixin;

import local.irochionline.client.ChatWindow;

import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 대전 시점에서도 따로 배치한 채팅창이 잘리지 않게 한다.
 *
 * <p>채팅 레이어를 그리기 직전, 창이 도킹되어 있지 않으면 대전 쪽의 {@code chatClip}을 되돌린다.
 */
@Pseudo
@Mixin(targets = "local.irochibattle.client.FreeView", remap = false)
public abstract class BattleChatWindowMixin {

    @Shadow
    private static int chatClip;

    @Inject(method = "beforeLayer", at = @At("HEAD"), remap = false)
    private static void irochi$keepPlacedChatVisible(RenderGuiLayerEvent.Pre event, CallbackInfo ci) {
        if (!event.getName().equals(VanillaGuiLayers.CHAT)) {
            return;
        }
        ChatWindow.Layout layout = ChatWindow.layout();
        if (layout.docked()) {
            // 도킹된 창은 대전의 처리를 그대로 따른다.
            return;
        }
        chatClip = -1;
    }
}
