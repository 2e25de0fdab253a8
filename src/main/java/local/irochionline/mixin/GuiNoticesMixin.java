/*
 * Hooks three Gui methods. When HudNotices.ON is set, renderTitle and renderOverlayMessage are
 * cancelled at their start, and Gui's own title and action-bar state is handed to HudNotices to
 * draw. setTitle notifies HudNotices on every call. The shadowed fields are only read here, so
 * their values and updates stay with Gui's own code.
 */
package local.irochionline.mixin;

import local.irochionline.hud.HudNotices;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While HudNotices is on, the title banner and the action bar line are drawn by
 * HudNotices instead of vanilla's renderers.
 */
@Mixin(value = Gui.class, remap = false)
public abstract class GuiNoticesMixin {
    @Shadow private Component title;
    @Shadow private Component subtitle;
    @Shadow private int titleTime;
    @Shadow private int titleFadeInTime;
    @Shadow private int titleStayTime;
    @Shadow private int titleFadeOutTime;
    @Shadow private Component overlayMessageString;
    @Shadow private int overlayMessageTime;

    @Inject(method = "renderTitle", at = @At("HEAD"), cancellable = true)
    private void irochi$banner(GuiGraphics graphics, DeltaTracker tracker, CallbackInfo ci) {
        // When ON is false, returning without cancelling lets vanilla draw the title as usual.
        if (!HudNotices.ON) {
            return;
        }
        ci.cancel();
        // The current counter and the three phase lengths are passed as-is, along with the frame's
        // partial tick, so HudNotices works out where the title is in its fade.
        HudNotices.drawBanner(graphics, title, subtitle, titleTime, titleFadeInTime, titleStayTime,
                titleFadeOutTime, tracker.getGameTimeDeltaPartialTick(false));
    }

    @Inject(method = "renderOverlayMessage", at = @At("HEAD"), cancellable = true)
    private void irochi$line(GuiGraphics graphics, DeltaTracker tracker, CallbackInfo ci) {
        if (!HudNotices.ON) {
            return;
        }
        ci.cancel();
        // The action-bar text and its remaining time are passed the same way the title's state is.
        HudNotices.drawLine(graphics, overlayMessageString, overlayMessageTime,
                tracker.getGameTimeDeltaPartialTick(false));
    }

    // A title set through setTitle is a plain one.
    @Inject(method = "setTitle", at = @At("HEAD"))
    private void irochi$plain(Component title, CallbackInfo ci) {
        // There is no ON check here, so the notice is sent even while vanilla is drawing titles.
        HudNotices.plainTitle();
    }
}
