/* Stand-in for Blaze3D's SheetGlyphInfo: a glyph's bitmap, sized in pixels, that uploads itself into an atlas. */
package com.mojang.blaze3d.font;

public interface SheetGlyphInfo {
    int getPixelWidth();

    int getPixelHeight();

    float getOversample();

    void upload(int x, int y);

    boolean isColored();
}
