/* Stand-in for Minecraft's FontTexture: a 256x256 glyph atlas that packs each glyph into a free rectangle. */
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.SheetGlyphInfo;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.client.renderer.texture.AbstractTexture;

public class FontTexture extends AbstractTexture {
    private final GlyphRenderTypes renderTypes;
    private final boolean colored;
    private final Node root = new Node(0, 0, 256, 256);

    public FontTexture(GlyphRenderTypes renderTypes, boolean colored) {
        this.renderTypes = renderTypes;
        this.colored = colored;
    }

    /** Places the glyph and uploads it there; null when it is of the other kind or the atlas is full. */
    public BakedGlyph add(SheetGlyphInfo glyph) {
        if (glyph.isColored() != colored) {
            return null;
        }
        Node node = root.insert(glyph);
        if (node == null) {
            return null;
        }
        glyph.upload(node.x, node.y);
        return new BakedGlyph(0, glyph.getPixelWidth(), 0, glyph.getPixelHeight());
    }

    /** A rectangle of the atlas: free, taken, or split in two. */
    static class Node {
        final int x;
        final int y;
        final int width;
        final int height;
        private Node left;
        private Node right;
        private boolean occupied;

        Node(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        Node insert(SheetGlyphInfo glyph) {
            if (left != null) {
                Node placed = left.insert(glyph);
                return placed != null ? placed : right.insert(glyph);
            }
            int w = glyph.getPixelWidth();
            int h = glyph.getPixelHeight();
            if (occupied || w > width || h > height) {
                return null;
            }
            if (w == width && h == height) {
                occupied = true;
                return this;
            }
            if (width - w > height - h) {
                left = new Node(x, y, w, height);
                right = new Node(x + w, y, width - w, height);
            } else {
                left = new Node(x, y, width, h);
                right = new Node(x, y + h, width, height - h);
            }
            return left.insert(glyph);
        }
    }
}
