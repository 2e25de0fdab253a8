/* Stand-in for Blaze3D's GlyphInfo: how far a glyph advances the pen. */
package com.mojang.blaze3d.font;

@FunctionalInterface
public interface GlyphInfo {
    float getAdvance(boolean bold);
}
