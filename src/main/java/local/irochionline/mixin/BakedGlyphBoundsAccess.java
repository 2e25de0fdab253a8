/*
 * Exposes the four edges of a baked glyph's drawn quad so other code can read its bounds.
 */
package local.irochionline.mixin;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** 글리프가 그려지는 사각형의 경계. */
@Mixin(value = BakedGlyph.class, remap = false)
public interface BakedGlyphBoundsAccess {

    @Accessor("left")
    float irochi$left();

    @Accessor("right")
    float irochi$right();

    /**
     * Top and bottom read the fields named up and down.
     */
    @Accessor("up")
    float irochi$top();

    @Accessor("down")
    float irochi$bottom();
}
