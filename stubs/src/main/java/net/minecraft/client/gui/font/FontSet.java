/* Stand-in for Minecraft's FontSet: the glyphs of one font; every glyph advances the host's fixed 6 pixels. */
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.GlyphInfo;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.ResourceLocation;

public class FontSet {
    private final ResourceLocation name;

    public FontSet(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() {
        return name;
    }

    public GlyphInfo getGlyphInfo(int codePoint, boolean filterFishyGlyphs) {
        return bold -> Font.ADVANCE + (bold ? 1 : 0);
    }

    /** The glyph's quad: one pixel short of the advance, 8 high from the line's top. */
    public BakedGlyph getGlyph(int codePoint) {
        return new BakedGlyph(0, Font.ADVANCE - 1, 0, 8);
    }
}
