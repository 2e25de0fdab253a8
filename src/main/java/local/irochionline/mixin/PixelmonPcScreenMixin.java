/*
 * Adds Korean text and an inline search bar to Pixelmon's PC screen, replacing its own search
 * toggle. The static search field is the shared state: while it is non-null the PC shows search
 * results, and the toolbar and the box name button read it to match. Each edit of the bar calls
 * irochi$searchChanged, which enters a search by saving the current box and swapping in a
 * PCStorageSearch, or leaves one by restoring the real PC storage and that box. The Advanced
 * dialog is created lazily and kept, so its criteria outlive a single search.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.storage.PCBox;
import com.pixelmonmod.pixelmon.api.storage.PCStorageSearch;
import com.pixelmonmod.pixelmon.client.gui.pc.AdvancedPCSearchScreen;
import com.pixelmonmod.pixelmon.client.gui.pc.PCScreen;
import com.pixelmonmod.pixelmon.client.gui.pc.PokemonScreen;
import com.pixelmonmod.pixelmon.client.gui.widgets.ImageClickableButton;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;

import local.irochionline.PixelmonKoreanText;
import local.irochionline.screen.PcSearchBar;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.pixelmonmod.pixelmon.client.gui.pc.PCScreen", remap = false)
public abstract class PixelmonPcScreenMixin extends PokemonScreen implements PcSearchBar.Host {

    /**
     * Static, so it is shared by every PC screen and survives closing one; the constructor
     * injection and onClose clear it.
     */
    @Shadow
    public static PCStorageSearch search;

    /**
     * Holds the box the player was on before a search began; irochi$leave returns to it.
     */
    @Shadow
    private int normalBoxCount;

    /**
     * Created by irochi$enter or irochi$openMore and then reused.
     */
    @Shadow
    private AdvancedPCSearchScreen advancedPCSearchScreen;

    @Shadow
    protected abstract void updateToolbar();

    @Shadow
    public abstract void updateBox(int boxNumber);

    @Shadow
    protected ImageClickableButton boxButton;

    protected PixelmonPcScreenMixin() {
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

    @ModifyConstant(
            method = "sampleSortDialog",
            constant = @Constant(stringValue = "Sort by"),
            remap = false
    )
    private String pixelmonServer$translateSortTitle(String message) {
        // Replaces only the exact literal "Sort by" inside sampleSortDialog.
        return "정렬 기준";
    }

    @ModifyConstant(
            method = "sampleSortDialog",
            constant = @Constant(stringValue = "Dex"),
            remap = false
    )
    private String pixelmonServer$translateDexSort(String message) {
        // Replaces only the exact literal "Dex" inside sampleSortDialog.
        return "도감 번호";
    }

    @ModifyConstant(
            method = "sampleSortDialog",
            constant = @Constant(stringValue = "Shiny"),
            remap = false
    )
    private String pixelmonServer$translateShinySort(String message) {
        // Replaces only the exact literal "Shiny" inside sampleSortDialog.
        return "색이 다른 포켓몬";
    }

    // ---- the inline box search ------------------------------------------------------------

    /** The search bar over the PC, created on first use. */
    @Unique
    private PcSearchBar irochi$bar;

    @Override
    public PcSearchBar irochi$bar() {
        // The method references bind this screen, so bar edits and the Advanced button act on the
        // PC that created the bar.
        if (this.irochi$bar == null) {
            this.irochi$bar = new PcSearchBar(
                    this::irochi$searchChanged,
                    this::irochi$openMore
            );
        }
        return this.irochi$bar;
    }

    /** Forget whatever the PC remembers so it does not reopen already searching. */
    @Inject(
            method = "<init>(Lcom/pixelmonmod/pixelmon/api/storage/StoragePosition;)V",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/pixelmon/client/gui/pc/PCScreen;updateBox(I)V"))
    private void irochi$freshSearch(CallbackInfo callback) {
        // Runs inside the constructor just before its updateBox call, so a new PC never builds its
        // first box from a search left in the static field.
        search = null;
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void irochi$placeBar(CallbackInfo callback) {
        // The bar starts 13 pixels left of pcLeft and is 206 pixels wide; with pcLeft 100 it runs
        // from 87 to 293, two pixels above anchorTop.
        irochi$bar().place(minecraft, this.width, this.height,
                this.pcLeft - 13, this.pcLeft - 13 + 206, this.anchorTop - 2);
        // Shows the Advanced button as active when the dialog already constrains the search.
        this.irochi$bar.moreOn(irochi$moreSet());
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
        // above it.
        irochi$bar().renderOver(graphics, mouseY, delta, this::drawCursor);
    }

    /**
     * Remove the slot cursor at its usual place in {@code render}; the search bar draws it again
     * at the very end so it is never covered.
     */
    @Redirect(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/client/gui/pc/PCScreen;drawCursor(Lnet/minecraft/client/gui/GuiGraphics;II)V"))
    private void irochi$cursorOnTop(PCScreen self, GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void irochi$clickBar(double mouseX, double mouseY, int button,
                                 CallbackInfoReturnable<Boolean> callback) {
        // Unlike irochi$bar(), the null check does not create the bar, so input before init goes
        // straight to the PC.
        if (this.irochi$bar != null && this.irochi$bar.mouseClicked(mouseX, mouseY, button)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void irochi$keyBar(int keyCode, int scanCode, int modifiers,
                               CallbackInfoReturnable<Boolean> callback) {
        // Keys the bar consumes stop here; otherwise the PC's own key handling runs.
        if (this.irochi$bar != null && this.irochi$bar.keyPressed(keyCode, scanCode, modifiers)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "charTyped", at = @At("HEAD"), cancellable = true)
    private void irochi$typeBar(char codePoint, int modifiers,
                                CallbackInfoReturnable<Boolean> callback) {
        // Characters the bar accepts never reach the PC's handling.
        if (this.irochi$bar != null && this.irochi$bar.charTyped(codePoint, modifiers)) {
            callback.setReturnValue(true);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Scrolling the bar consumes takes precedence over scrolling the boxes.
        if (this.irochi$bar != null
                && this.irochi$bar.mouseScrolled(mouseX, mouseY, deltaX, deltaY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    /** The search toggle focuses the search bar instead of the built-in filter box. */
    @Inject(method = "toggleSearch", at = @At("HEAD"), cancellable = true)
    private void irochi$focusBar(CallbackInfo callback) {
        // Cancelling keeps the built-in filter box from ever being toggled.
        irochi$bar().focusFromKey();
        callback.cancel();
    }

    /** The toolbar treats an active search as the filter box being visible. */
    @Redirect(method = "updateToolbar",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/EditBox;isVisible()Z"))
    private boolean irochi$searching(EditBox receiver) {
        // Replaces the filter box's visibility check inside updateToolbar with whether a search is
        // active.
        return search != null;
    }

    /** The button on top of the grid names the box; while searching there is no single box. */
    @Inject(method = "updateName", at = @At("HEAD"), cancellable = true)
    private void irochi$resultName(PCBox box, CallbackInfo callback) {
        // Outside a search the normal box name is set.
        if (search == null) {
            return;
        }
        this.boxButton.setMessage(Component.literal("검색 결과"));
        callback.cancel();
    }

    /** Leaving the PC is leaving the search, so the next visit opens on the real boxes. */
    @Inject(method = "onClose", at = @At("HEAD"))
    private void irochi$closeSearch(CallbackInfo callback) {
        // Leaving restores the real storage and box, and clears the static search.
        if (search != null) {
            irochi$leave();
        }
    }

    // ---- searching ------------------------------------------------------------------------

    @Override
    public void irochi$searchChanged() {
        // Syncs the Advanced button and stores the query in the static lastTextBoxQuery before
        // deciding whether to search at all.
        PcSearchBar bar = irochi$bar();
        bar.moreOn(irochi$moreSet());
        PCStorageSearch.lastTextBoxQuery = bar.query();
        // Nothing to filter by: back to the real boxes.
        if (!bar.filtering() && !irochi$moreSet()) {
            if (search != null) {
                irochi$leave();
            }
            return;
        }
        // When the Advanced dialog is showing, the PC is brought back to the front so the results
        // are visible.
        if (minecraft.screen != this) {
            minecraft.setScreen((PCScreen) (Object) this);
        }
        if (search == null) {
            irochi$enter();
        }
        // Results always start on box 0; for example typing while on box 7 moves back to box 0
        // before the query runs.
        if (this.boxNumber != 0) {
            this.updateBox(0);
        }
        // Reached only after irochi$enter, so search is non-null here.
        search.query(bar.query());
    }

    /** True once the Advanced dialog actually constrains the search - not merely been opened. */
    @Unique
    private boolean irochi$moreSet() {
        // An opened but empty dialog counts as unset, so it alone does not keep a search running.
        return this.advancedPCSearchScreen != null && this.advancedPCSearchScreen.hasValues();
    }

    /** Hand the PC over to a search, and remember the box the player was really on. */
    @Unique
    private void irochi$enter() {
        // The selection is cleared first because the slots are about to show search results
        // instead of real boxes.
        this.pcMode.clearSelected();
        if (this.advancedPCSearchScreen == null) {
            this.advancedPCSearchScreen = new AdvancedPCSearchScreen((PCScreen) (Object) this);
        }
        this.normalBoxCount = this.boxNumber;
        // The search is assigned before updateToolbar, whose redirected visibility check reads it.
        search = new PCStorageSearch(6, 5, this.advancedPCSearchScreen);
        this.updateStorage(search);
        this.updateBox(0);
        this.updateToolbar();
    }

    /** Give the PC back to its own boxes, on the box it was on when the player searched. */
    @Unique
    private void irochi$leave() {
        // Cleared first so updateToolbar and updateName, which read search, see the PC as not
        // searching.
        search = null;
        this.updateStorage(ClientStorageManager.openPC());
        this.updateBox(this.normalBoxCount);
        this.updateToolbar();
    }

    @Unique
    private void irochi$openMore() {
        // Reuses the existing dialog so earlier criteria stay filled in.
        if (this.advancedPCSearchScreen == null) {
            this.advancedPCSearchScreen = new AdvancedPCSearchScreen((PCScreen) (Object) this);
        }
        minecraft.setScreen(this.advancedPCSearchScreen);
    }

}
