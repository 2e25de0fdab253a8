package local.irochionline.mixin;

import com.mojang.blaze3d.font.SheetGlyphInfo;

import net.minecraft.client.gui.font.FontTexture;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * On non-colored atlases every glyph reserves two extra pixels of width and height,
 * so neighbouring glyphs keep a wider transparent gap between them.
 */
@Mixin(value = FontTexture.class, remap = false)
public abstract class FontTextureGapMixin {
    @Shadow(remap = false) @Final private boolean colored;

    @ModifyArg(
            method = "add",
            remap = false,
            index = 0,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lnet/minecraft/client/gui/font/FontTexture$Node;"
                            + "insert(Lcom/mojang/blaze3d/font/SheetGlyphInfo;)"
                            + "Lnet/minecraft/client/gui/font/FontTexture$Node;"))
    private SheetGlyphInfo irochi$widenGap(SheetGlyphInfo glyph) {
        // Colored sheets and glyphs too large to widen are left as they are.
        if (colored || glyph.getPixelWidth() + 2 > 256
                || glyph.getPixelHeight() + 2 > 256) {
            return glyph;
        }
        // Only the reserved size grows; the glyph still uploads at the node's position.
        return new SheetGlyphInfo() {
            @Override
            public int getPixelWidth() {
                return glyph.getPixelWidth() + 2;
            }

            @Override
            public int getPixelHeight() {
                return glyph.getPixelHeight() + 2;
            }

            @Override
            public float getOversample() {
                return glyph.getOversample();
            }

            @Override
            public void upload(int x, int y) {
                glyph.upload(x, y);
            }

            @Override
            public boolean isColored() {
                return glyph.isColored();
            }
        };
    }
}
