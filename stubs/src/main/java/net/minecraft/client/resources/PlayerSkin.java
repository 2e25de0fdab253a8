/* Stand-in for Minecraft's PlayerSkin: a player's loaded skin, the texture it is drawn with and its cape's (null: none). */
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, ResourceLocation capeTexture) {
    /** The arm width a skin is drawn with. */
    public enum Model {
        SLIM, WIDE
    }
}
