/* Stand-in for Pixelmon's TextureProvider: a texture a model names, or none. */
package com.pixelmonmod.pixelmon.api.texture;

import net.minecraft.resources.ResourceLocation;

public interface TextureProvider {
    ResourceLocation getTexture();

    default boolean isNone() {
        return getTexture() == null;
    }
}
