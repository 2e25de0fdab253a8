/*
 * Three hooks into KoreanPatch's showIndicator share one gate, irochi$inChatBar. @Pseudo with
 * require = 0 lets the mixin load without failing when that class or method is absent. Two hooks
 * rewrite the x and y arguments at the head. The third draws the mode label itself and cancels the
 * call, so the moved position is used only when that call falls through.
 */
package local.irochionline.mixin;

import local.irochionline.client.ChatStyle;
import local.irochionline.client.ChatWindow;
import local.irochionline.client.KoreanInput;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * KoreanPatch's input-mode indicator. While the styled chat bar is open, the mode label is drawn by ChatStyle
 * inside the bar and KoreanPatch's own drawing is cancelled; its position is also moved into the bar.
 */
@Pseudo
@Mixin(targets = "com.hyfata.najoan.koreanpatch.indicator.IndicatorHandler", remap = false)
public abstract class ChatInputIndicatorMixin {
    /**
     * Compares the exact class, so screens that subclass ChatScreen do not count as the chat bar.
     */
    private static boolean irochi$inChatBar() {
        return ChatStyle.active() && Minecraft.getInstance().screen != null
                && Minecraft.getInstance().screen.getClass() == ChatScreen.class && ChatWindow.layout().styled();
    }

    @Inject(method = {"showIndicator(Lnet/minecraft/client/gui/GuiGraphics;FF)V"}, at = @At("HEAD"),
            cancellable = true, remap = false, require = 0)
    private static void irochi$ownIndicator(final GuiGraphics context, final float x, final float y, final CallbackInfo ci) {
        if (!irochi$inChatBar()) return;
        final KoreanInput.Mode mode = KoreanInput.mode();
        // An unknown mode falls through to KoreanPatch's own drawing, which then uses the moved
        // position.
        if (mode == KoreanInput.Mode.UNKNOWN) return;
        final ChatWindow.Layout layout = ChatWindow.layout();
        // The label is centred vertically on the bar: the bar's top plus half its height.
        ChatStyle.ime(context, layout.imeRight(), layout.barTop() + ChatStyle.bar() / 2F, mode.label);
        context.flush();
        ci.cancel();
    }

    @ModifyVariable(method = {"showIndicator(Lnet/minecraft/client/gui/GuiGraphics;FF)V"}, at = @At("HEAD"),
            ordinal = 0, argsOnly = true, remap = false, require = 0)
    private static float irochi$indicatorX(final float x) {
        // Right-aligned, so the indicator's right edge lands on imeRight; imeRight 300 with a
        // width of 20 gives x 280.
        return irochi$inChatBar() ? ChatWindow.layout().imeRight() - ChatWindow.indicatorWidth() : x;
    }

    @ModifyVariable(method = {"showIndicator(Lnet/minecraft/client/gui/GuiGraphics;FF)V"}, at = @At("HEAD"),
            ordinal = 1, argsOnly = true, remap = false, require = 0)
    private static float irochi$indicatorY(final float y) {
        return irochi$inChatBar() ? ChatWindow.layout().barTop() + 1 : y;
    }
}
