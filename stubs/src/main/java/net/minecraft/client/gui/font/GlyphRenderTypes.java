/* Stand-in for Minecraft's GlyphRenderTypes: the normal, see-through and polygon-offset render types of one font atlas. */
package net.minecraft.client.gui.font;

import net.minecraft.client.renderer.RenderType;

public record GlyphRenderTypes(RenderType normal, RenderType seeThrough, RenderType polygonOffset) {
}
