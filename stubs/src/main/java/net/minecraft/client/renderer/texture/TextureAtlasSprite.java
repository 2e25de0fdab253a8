/* Stand-in for Minecraft's TextureAtlasSprite: a sprite of an atlas and its contents. */
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;
    /** Where the sprite lies in its atlas, as texture coordinates; the whole atlas unless placed. */
    private float u0, u1 = 1, v0, v1 = 1;

    public TextureAtlasSprite(SpriteContents contents) {
        this.contents = contents;
    }

    public SpriteContents contents() {
        return contents;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    /** The atlas coordinate of a point across the sprite (0 to 1). */
    public float getU(float u) {
        return u0 + (u1 - u0) * u;
    }

    public float getV(float v) {
        return v0 + (v1 - v0) * v;
    }
}
