/* Stand-in for Minecraft's GlyphRenderTypes: the normal, see-through and polygon-offset render types of one font atlas. */
package net.minecraft.client.gui.font;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public record GlyphRenderTypes(RenderType normal, RenderType seeThrough, RenderType polygonOffset) {
    /** The render types of a one-channel (greyscale) atlas of the font's glyphs. */
    public static GlyphRenderTypes createForIntensityTexture(ResourceLocation texture) {
        return new GlyphRenderTypes(RenderType.textIntensity(texture), RenderType.textIntensitySeeThrough(texture),
                RenderType.textIntensityPolygonOffset(texture));
    }
}
