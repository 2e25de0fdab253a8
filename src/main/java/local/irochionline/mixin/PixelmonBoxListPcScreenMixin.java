/*
 * Adds Korean text and the shared PC search bar to Pixelmon's box-list PC screen. The bar is not
 * stored here but fetched each time from the parent pcScreen through PcSearchBar.Host, so this
 * screen and the PC screen work on the same bar and search. Init places the bar over a fixed-size
 * panel, render lets it adjust the pointer and draw last with the slot cursor, and clicks, keys,
 * typed characters and scrolling reach the bar before the screen's own handling.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.client.gui.pc.BoxListPCScreen;
import com.pixelmonmod.pixelmon.client.gui.pc.BoxListScreen;

import local.irochionline.PixelmonKoreanText;
import local.irochionline.screen.PcSearchBar;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.pixelmonmod.pixelmon.client.gui.pc.BoxListPCScreen", remap = false)
public abstract class PixelmonBoxListPcScreenMixin extends BoxListScreen {

	/**
	 * Mixin constructors are never merged into the target; this one exists only so the class
	 * compiles.
	 */
	protected PixelmonBoxListPcScreenMixin() {
        super(null);
    }

    @ModifyArg(
            method = "updateModeCycleButton",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/client/gui/widgets/KeyBindImageButton;setTooltip(Ljava/lang/String;)Lcom/pixelmonmod/pixelmon/client/gui/widgets/KeyBindImageButton;"
            ),
            index = 0,
            remap = false
    )
    private String pixelmonServer$translatePcMode(String message) {
        // Passes the mode button's tooltip through PixelmonKoreanText.translate before it is set.
        return PixelmonKoreanText.translate(message);
    }

    // ---- the inline box search -----------------------------------------------------------

    @Unique
    private PcSearchBar irochi$bar() {
        // pcScreen must be a PCScreen carrying the PixelmonPcScreenMixin, whose irochi$bar()
        // creates the bar on first use.
        return ((PcSearchBar.Host) pcScreen).irochi$bar();
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void irochi$placeBar(CallbackInfo callback) {
        // Centres a 407 by 236 panel and extends the bar 11 pixels past its left and 429 pixels
        // wide; for a 640 by 360 screen left is 105, right 534 and the bar top 60.
        int left = (width - 407) / 2 - 11;
        int top = (height - 236) / 2;
        irochi$bar().place(minecraft, width, height, left, left + 429, top - 2);
    }

    /**
     * Lets the search bar adjust the pointer position the rest of {@code render} sees.
     */
    @ModifyVariable(method = "render", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int irochi$underMouseX(int mouseX) {
        // Ordinal 0 among the int arguments is mouseX, so everything later in render sees the
        // value the bar returns.
        return irochi$bar().underMouseX(mouseX);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void irochi$drawBar(GuiGraphics graphics, int mouseX, int mouseY, float delta,
                                CallbackInfo callback) {
        // The bar is drawn at the very end and is given drawCursor, so the slot cursor ends up
        // above the bar.
        irochi$bar().renderOver(graphics, mouseY, delta, this::drawCursor);
    }

    /** The cursor is drawn by the search bar after it, so it stays on top. */
    @Redirect(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/client/gui/pc/BoxListPCScreen;drawCursor(Lnet/minecraft/client/gui/GuiGraphics;II)V"))
    private void irochi$cursorOnTop(BoxListPCScreen self, GuiGraphics graphics, int mouseX,
                                    int mouseY) {
    }

    /**
     * A click the bar consumes returns true and never reaches the list screen.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void irochi$clickBar(double mouseX, double mouseY, int button,
                                 CallbackInfoReturnable<Boolean> callback) {
        if (irochi$bar().mouseClicked(mouseX, mouseY, button)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void irochi$keyBar(int keyCode, int scanCode, int modifiers,
                               CallbackInfoReturnable<Boolean> callback) {
        // Keys the bar consumes, such as typing into its field, stop here.
        if (irochi$bar().keyPressed(keyCode, scanCode, modifiers)) {
            callback.setReturnValue(true);
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // The bar gets each character first; only if it declines does the normal screen handling
        // run.
        return irochi$bar().charTyped(codePoint, modifiers)
                || super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling over the bar is consumed by it; otherwise the list scrolls as usual.
        return irochi$bar().mouseScrolled(mouseX, mouseY, scrollX, scrollY)
                || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
