/*
 * Reshapes Pixelmon's advanced PC search screen. The species, types and generation widgets get
 * AWAY as their second init argument. The known-move, compatible-move, gender and ability widgets
 * are raised by LIFT, and their labels follow the same rule. It also moves initial focus off the
 * species field and rebuilds the nature query from the field's selected value. Confirming reopens
 * the PC screen and notifies it through PcSearchBar.Host instead of running Pixelmon's own search.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.client.gui.pc.PCScreen;
import com.pixelmonmod.pixelmon.client.gui.widgets.TabCompleteTranslateableTextField;

import java.util.Arrays;
import java.util.Locale;

import local.irochionline.screen.PcSearchBar;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.pixelmonmod.pixelmon.client.gui.pc.AdvancedPCSearchScreen", remap = false)
public abstract class PixelmonAdvancedPcSearchMixin {
    /**
     * Replaces the second int argument of initSpecies with AWAY whatever its value; the widget is
     * still built. The types and generation hooks below do the same.
     */
    @ModifyArg(
            method = "init",
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/client/gui/pc/AdvancedPCSearchScreen;initSpecies(II)V"),
            index = 1)
    private int irochi$hideSpecies(int ignored) { return AWAY; }

    @ModifyArg(
            method = "init",
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/client/gui/pc/AdvancedPCSearchScreen;initTypes(II)V"),
            index = 1)
    private int irochi$hideTypes(int ignored) { return AWAY; }

    @ModifyArg(
            method = "init",
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/client/gui/pc/AdvancedPCSearchScreen;initGeneration(II)V"),
            index = 1)
    private int irochi$hideGeneration(int ignored) { return AWAY; }

    /**
     * Subtracts LIFT (50) from the second argument, so 120 becomes 70 and the widget moves up into
     * the space the hidden widgets left. Compatible move, gender and ability get the same shift,
     * which keeps their spacing to each other.
     */
    @ModifyArg(
            method = "init",
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/client/gui/pc/AdvancedPCSearchScreen;initKnownMove(II)V"),
            index = 1)
    private int irochi$liftKnown(int y) { return y - LIFT; }

    @ModifyArg(
            method = "init",
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/client/gui/pc/AdvancedPCSearchScreen;initCompatibleMove(II)V"),
            index = 1)
    private int irochi$liftCompatible(int y) { return y - LIFT; }

    @ModifyArg(
            method = "init",
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/client/gui/pc/AdvancedPCSearchScreen;initGender(II)V"),
            index = 1)
    private int irochi$liftGender(int y) { return y - LIFT; }

    @ModifyArg(
            method = "init",
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/client/gui/pc/AdvancedPCSearchScreen;initAbility(II)V"),
            index = 1)
    private int irochi$liftAbility(int y) { return y - LIFT; }

    /**
     * Runs after init finishes. If init left the species field focused, focus moves to the
     * known-move field, on both the widgets and the screen. Any other focus is left alone.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void irochi$firstField(CallbackInfo info) {
        Screen screen = (Screen) (Object) this;
        if (screen.getFocused() != speciesField) return;
        speciesField.setFocused(false);
        knownMoveField.setFocused(true);
        screen.setFocused(knownMoveField);
    }

    @Redirect(
            method = "drawBackgroundUnderMenus",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)I"))
    private int irochi$labels(GuiGraphics graphics, Font font, Component text, int x, int y,
                              int color, boolean shadow) {
        // Only translatable labels have a key; any other text maps to the empty string and reaches
        // the default branch unchanged.
        String key = text.getContents() instanceof TranslatableContents translated
                ? translated.getKey()
                : "";
        // 숨긴 위젯의 라벨은 그리지 않고, 올린 위젯의 라벨은 같은 만큼 올린다.
        switch (key) {
            case "pc.search.species", "pc.search.types", "pc.search.generation" -> {
                // Returning 0 draws nothing for the labels of the three hidden widgets.
                return 0;
            }
            case "pc.search.known_move", "pc.search.compatible_move",
                    "pc.search.gender", "pc.search.ability" -> y -= LIFT;
            default -> {}
        }
        return graphics.drawString(font, text, x, y, color, shadow);
    }

    /**
     * Runs as getQuerys returns. Without a selected nature, or while natureField is null, the
     * original array is kept.
     */
    @Inject(method = "getQuerys", at = @At("RETURN"), cancellable = true)
    private void irochi$natureKey(CallbackInfoReturnable<String[]> info) {
        Nature nature = natureField == null ? null : (Nature) natureField.getTranslatableValue();
        if (nature == null) return;
        // Lowercasing uses Locale.ROOT, so the key built from the enum constant's name does not
        // depend on the user's locale.
        String replacement = "nature:" + nature.name().toLowerCase(Locale.ROOT);
        String[] original = info.getReturnValue();
        // Every query starting with nature: is replaced, and the rest keep their order. A new
        // array is returned, and its length always matches the original.
        String[] fixed = Arrays.stream(original)
                .map(query -> query.startsWith("nature:") ? replacement : query)
                .toArray(String[]::new);
        info.setReturnValue(fixed);
    }

    /**
     * Cancelling at HEAD skips Pixelmon's own confirm step. The cast on the next lines succeeds
     * only if the stored PCScreen implements PcSearchBar.Host; otherwise it throws
     * ClassCastException.
     */
    @Inject(method = "confirmSearch", at = @At("HEAD"), cancellable = true)
    private void irochi$search(Button button, CallbackInfo info) {
        Minecraft.getInstance().setScreen(pcScreen);
        ((PcSearchBar.Host) pcScreen).irochi$searchChanged();
        info.cancel();
    }

    /**
     * Shadowed fields of the target screen: pcScreen is reopened on confirm, the two move-related
     * fields drive the focus change, and natureField feeds the nature query.
     */
    @Shadow
    private PCScreen pcScreen;

    @Shadow
    private TabCompleteTranslateableTextField<?> speciesField;

    @Shadow
    private TabCompleteTranslateableTextField<?> knownMoveField;

    @Shadow
    private TabCompleteTranslateableTextField<Nature> natureField;

    /**
     * Vertical distance that the four kept widgets and their labels move up. The init hooks and
     * the label redirect both read it, so changing it keeps them aligned.
     */
    @Unique
    private static final int LIFT = 50;

    /**
     * Value given to the three hidden widgets in place of their computed argument.
     */
    @Unique
    private static final int AWAY = -10000;
}
