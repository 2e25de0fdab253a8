/*
 * Adjusts the vanilla command-suggestions widget so it fits the chat window. After the usage info
 * is recomputed, the usage line's position and width are rewritten, and the whole render is
 * skipped while ChatWindow reports the window as moving. The edits go straight into the shadowed
 * fields, so the widget's own later drawing uses the new bounds.
 */
package local.irochionline.mixin;

import local.irochionline.client.ChatWindow;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CommandSuggestions.class)
public abstract class ChatWindowSuggestionsMixin {
    @Shadow @Final private Screen screen;
    @Shadow private int commandUsagePosition;
    @Shadow private int commandUsageWidth;

    // A full-width usage line in the chat screen is moved into the framed window's bar.
    @Inject(method = "updateUsageInfo", at = @At("TAIL"))
    private void irochi$usageInBar(CallbackInfo ci) {
        // Position 0 with a width equal to the screen width is how a line that spans the whole
        // screen is recognised; narrower, placed lines fail this test and keep their own bounds.
        if (screen instanceof ChatScreen
                && commandUsagePosition == 0 && commandUsageWidth == screen.width) {
            ChatWindow.Layout layout = ChatWindow.layout();
            if (layout.framed()) {
                // The line is kept one pixel inside each end of the bar: with barLeft 10 and
                // barRight 110, the position becomes 11 and the width 98.
                commandUsagePosition = layout.barLeft() + 1;
                commandUsageWidth = layout.barRight() - layout.barLeft() - 2;
            }
        }
    }

    // Suggestions are not drawn while the window is being moved.
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void irochi$hideWhileMoving(GuiGraphics graphics, int mx, int my, CallbackInfo ci) {
        if (ChatWindow.moving()) {
            ci.cancel();
        }
    }
}
