/* Stand-in for Minecraft's TextureAtlas: sprites stitched by name; a reload stitches them anew. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/particles.png");
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> texturesByName = new HashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    /** The sprite of that name, stitched in on first use (the host reads no pixels). */
    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return texturesByName.computeIfAbsent(name, key -> new TextureAtlasSprite(new SpriteContents(key, new int[] {0})));
    }

    /** Forgets the stitched sprites, as a reload does before stitching again. */
    public void clearTextureData() {
        texturesByName.clear();
    }
}
