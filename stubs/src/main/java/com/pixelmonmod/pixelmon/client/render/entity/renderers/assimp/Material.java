/* Stand-in for Pixelmon's assimp Material: a mesh material's texture placement (UV offset, scale, rotation). */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp;

import org.joml.Vector2f;

public record Material(String name, Vector2f uvOffset, Vector2f uvScale, float uvRotation) {
}
