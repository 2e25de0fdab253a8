/*
 * Runs the text of Pixelmon's ScreenHelper string helpers through PixelmonKoreanText.translate
 * before they use it. Each of the six drawing overloads and getStringWidth gets its first String
 * parameter replaced at HEAD. As a result, every matched helper both draws and measures the
 * translated text. Keeping the width method in the set lets layout that measures then draws use
 * the same string.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.client.gui.ScreenHelper;

import local.irochionline.PixelmonKoreanText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = ScreenHelper.class, remap = false)
public abstract class TcgScreenHelperMixin {

    /**
     * Full descriptors are given because ScreenHelper has several drawString overloads, and each
     * one must be targeted separately.
     */
    @ModifyVariable(
            method = "drawString(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ljava/lang/String;FFIZZF)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private static String pixelmonServer$translateDrawnString(String text) {
        return PixelmonKoreanText.translate(text);
    }

    /**
     * This overload takes no Font, but the text is still ordinal 0 because it is the only String
     * parameter.
     */
    @ModifyVariable(
            method = "drawString(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/String;FFIF)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private static String pixelmonServer$translateLayeredString(String text) {
        return PixelmonKoreanText.translate(text);
    }

    /**
     * This overload differs from the first one only in its final parameter, a boolean instead of a
     * float, so it needs its own descriptor.
     */
    @ModifyVariable(
            method = "drawString(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ljava/lang/String;FFIZZZ)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private static String pixelmonServer$translateCenteredDrawnString(String text) {
        return PixelmonKoreanText.translate(text);
    }

    /**
     * drawCenteredString is hooked directly, so its text is translated even when it is not routed
     * through a drawString overload.
     */
    @ModifyVariable(
            method = "drawCenteredString(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ljava/lang/String;FFIZ)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private static String pixelmonServer$translateDirectCenteredString(String text) {
        return PixelmonKoreanText.translate(text);
    }

    /**
     * The shadowless centred variant takes int coordinates and needs its own descriptor.
     */
    @ModifyVariable(
            method = "drawCenteredStringWithoutShadow(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/String;III)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private static String pixelmonServer$translateCenteredStringWithoutShadow(String text) {
        return PixelmonKoreanText.translate(text);
    }

    /**
     * Right-aligned text depends on the string's width, so it must be translated before any width
     * is taken from it.
     */
    @ModifyVariable(
            method = "drawStringRightAligned(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/String;FFIZZ)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private static String pixelmonServer$translateRightAlignedString(String text) {
        return PixelmonKoreanText.translate(text);
    }

    /**
     * Width is measured on the translated text, so it matches what the drawing helpers render.
     */
    @ModifyVariable(
            method = "getStringWidth(Ljava/lang/String;Z)I",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private static String pixelmonServer$measureTranslatedString(String text) {
        return PixelmonKoreanText.translate(text);
    }
}
