/*
 * Substitutes the render types that GlyphRenderTypes.createForIntensityTexture builds, for font
 * textures that GoTextRenderTypes recognises as menu fonts; every other texture falls through to
 * the normal factory.
 */
package local.irochionline.mixin;

import local.irochionline.screen.GoTextRenderTypes;

import net.minecraft.client.gui.font.GlyphRenderTypes;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GlyphRenderTypes.class, remap = false)
public abstract class MenuFontSamplingMixin {
    @Inject(
            method = "createForIntensityTexture", at = @At("HEAD"), cancellable = true,
            remap = false)
    private static void menuFont(ResourceLocation location,
                                 CallbackInfoReturnable<GlyphRenderTypes> returnable) {
        // 메뉴 글꼴에는 GoTextRenderTypes의 전용 RenderType을 쓴다.
        if (GoTextRenderTypes.isMenuFont(location)) {
            // Setting a return value on a cancellable HEAD injection returns at once, so the
            // vanilla body never runs for menu fonts.
            returnable.setReturnValue(GoTextRenderTypes.create(location));
        }
    }
}
