package local.irochionline.mixin;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.font.FontTexture;
import net.minecraft.client.gui.font.GlyphRenderTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A fresh glyph atlas is cleared to a blank 256x256 image and its edges are
 * clamped, right after the texture is created.
 */
@Mixin(value = FontTexture.class, remap = false)
public abstract class FontTextureClearMixin {
    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void clear(GlyphRenderTypes types, boolean colored, CallbackInfo ci) {
        int texture = ((FontTexture) (Object) this).getId();
        Runnable clear = () -> {
            NativeImage blank = new NativeImage(colored ? NativeImage.Format.RGBA : NativeImage.Format.LUMINANCE,
                    256, 256, true);
            GlStateManager._bindTexture(texture);
            // The last flag closes the image once it is uploaded.
            blank.upload(0, 0, 0, 0, 0, 256, 256, false, false, false, true);
            // GL_TEXTURE_2D: clamp to edge on both the S and T axes.
            GlStateManager._texParameter(3553, 10242, 33069);
            GlStateManager._texParameter(3553, 10243, 33069);
        };
        if (RenderSystem.isOnRenderThreadOrInit()) {
            clear.run();
        } else {
            // Off the render thread the clear is queued as a render call.
            RenderSystem.recordRenderCall(clear::run);
        }
    }
}
