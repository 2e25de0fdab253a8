/* Stand-in for Minecraft's FontSet: the glyphs of one font, each as wide as the stand-in Font's advance. */
package net.minecraft.client.gui.font;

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

    /** The glyph's quad: one pixel short of the advance, 8 high from the line's top. */
    public BakedGlyph getGlyph(int codePoint) {
        return new BakedGlyph(0, Font.ADVANCE - 1, 0, 8);
    }
}
