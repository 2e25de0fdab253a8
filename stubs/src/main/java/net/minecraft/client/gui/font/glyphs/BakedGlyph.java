/* Stand-in for Minecraft's BakedGlyph: the rectangle a glyph is drawn in, from the pen position. */
package net.minecraft.client.gui.font.glyphs;

public class BakedGlyph {
    private final float left;
    private final float right;
    private final float up;
    private final float down;

    public BakedGlyph(float left, float right, float up, float down) {
        this.left = left;
        this.right = right;
        this.up = up;
        this.down = down;
    }
}
