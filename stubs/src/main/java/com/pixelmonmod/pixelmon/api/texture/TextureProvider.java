/* Stand-in for Pixelmon's TextureProvider: a texture a model names (or none). */
package com.pixelmonmod.pixelmon.api.texture;

public interface TextureProvider {
}
